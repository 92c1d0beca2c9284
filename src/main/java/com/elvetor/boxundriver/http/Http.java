package com.elvetor.boxundriver.http;

import android.content.Context;

import com.elvetor.boxundriver.http.cookies.OKHttpCookieManager;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * CLIENT stays null until init runs, so init must be called before any request uses it.
 */
public class Http {

    public static final String BASE_URL = "https://driver-portal.example/";
    public static final String WEB_APP = "BXApi";

    public static final String NEW_BASE_URL = "https://order-api.example/";
    //上传图片的接口地址，单独列出
    public static final String UPLOAD_URL = "https://order-api.example/apporder/order/index/upload";

    public static final Gson GSON = new Gson();
    public static final int PAGE_SIZE = 10;

    public static OkHttpClient CLIENT;

    /**
     * The one setting that points the app at another backend: when the JVM system property
     * "boxundriver.backend" (e.g. http://127.0.0.1:8080) is set, it replaces the scheme and host
     * of a backend URL; unset, the URL stands as written.
     */
    public static String host(String url) {
        String backend = System.getProperty("boxundriver.backend");
        if (backend == null || backend.isEmpty()) return url;
        return url.replaceFirst("^[a-z]+://[^/]+", backend.replaceAll("/+$", ""));
    }

    public static void init(Context context) {
        // Cookies persist through OKHttpCookieManager; interceptors run in the order added,
        // CommonInterceptor first. Connect and read each time out after 15 seconds.
        CLIENT = new OkHttpClient.Builder().cookieJar(new OKHttpCookieManager(context))
                .addInterceptor(new CommonInterceptor())
                .addInterceptor(new HttpInterceptor())
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
    }
}
