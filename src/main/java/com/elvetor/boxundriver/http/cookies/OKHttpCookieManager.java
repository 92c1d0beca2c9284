/*
 * OkHttp CookieJar that delegates storage to an OKHttpCookieStore built from the given Context.
 * Cookies from each response are added one by one under the response URL. Each request receives
 * whatever the store returns for its URL.
 */
package com.elvetor.boxundriver.http.cookies;

import android.content.Context;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * OkHttp 的 Cookie 管理
 */
public class OKHttpCookieManager implements CookieJar {

    private OKHttpCookieStore cookieStore;

    public OKHttpCookieManager(Context context) {
        cookieStore = new OKHttpCookieStore(context);
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        if (cookies != null && cookies.size() > 0) {
            for (Cookie item : cookies) {
                cookieStore.addCookie(url, item);
            }
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return cookieStore.get(url);
    }

}
