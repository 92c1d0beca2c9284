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
