/*
 * OkHttp interceptor that logs the method and URL before a request is sent. It then logs the
 * response status with the elapsed milliseconds, or the failure; the request and response are
 * passed on unchanged.
 */
package com.elvetor.boxundriver.http;

import com.elvetor.boxundriver.log.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request and the status of its response; neither is changed.
 */
public class HttpInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The elapsed time spans proceed, so it includes later interceptors and the network.
        long start = System.currentTimeMillis();
        LogUtils.d("请求：" + request.method() + " " + request.url());
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            LogUtils.d("请求失败：" + request.url() + " " + e);
            // Rethrown so the caller still sees the failure after it is logged.
            throw e;
        }
        LogUtils.d("响应：" + response.code() + " " + request.url() + " ("
                + (System.currentTimeMillis() - start) + "ms)");
        return response;
    }
}
