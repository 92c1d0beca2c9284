/*
 * Holds the shared Retrofit setup for the models. There are two builders with the same base URL
 * from Http.host, both using a Gson converter, an RxJava2 call adapter and the shared Http.CLIENT.
 * createBuilder gives the same setup for any other host. Each subclass gets an api instance from
 * BUILDER in the constructor.
 */
package com.elvetor.boxundriver.model;

import com.elvetor.boxundriver.http.Http;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class BaseModel<T> {
    /**
     * BUILDER and NEW_BUILDER are separate builder objects with identical settings, both created
     * once when the class loads.
     */
    public static Retrofit.Builder BUILDER = new Retrofit.Builder()
            .baseUrl(Http.host("https://api.carservice.example/"))
            .addConverterFactory(GsonConverterFactory.create(buildGson()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(Http.CLIENT);

    public static Retrofit.Builder NEW_BUILDER = createBuilder(Http.host("https://api.carservice.example/"));

    public static Retrofit.Builder createBuilder(String host){
        return new Retrofit.Builder()
                .baseUrl(host)
                .addConverterFactory(GsonConverterFactory.create(buildGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(Http.CLIENT);
    }

    public static Gson buildGson(){
        // serializeNulls writes null fields as JSON null instead of leaving them out, and IDENTITY
        // uses Java field names unchanged as JSON keys.
        return new GsonBuilder()
                .serializeNulls()
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .create();
    }

    protected T api;

    public BaseModel(Class<T> apiClass){
        // build() runs on every construction, so each model instance gets a new Retrofit and a new
        // api proxy.
        api = BUILDER.build().create(apiClass);
    }
}
