/*
 * Cookie persistence for OkHttp. The constructor loads every stored entry from SharedPreferences
 * into the in-memory map. addCookie writes through to both the map and the preferences. get
 * filters the map by URL and prunes expired cookies from both. Keys combine name, domain and path,
 * so a newer cookie with the same three replaces the older one. The public methods are
 * synchronized; the constructor is not, which matters only if the store is shared before it
 * finishes.
 */
package com.elvetor.boxundriver.http.cookies;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps cookies in memory and in the SharedPreferences file "okhttp_cookies", one entry per
 * cookie (name, domain and path), serialized through OKHttpSerializableCookies.
 */
public class OKHttpCookieStore {

    private static final String PREFS_NAME = "okhttp_cookies";

    private final SharedPreferences prefs;
    /**
     * Insertion order is kept, and replacing a key with put keeps its original position, so get
     * returns cookies in the order they were first stored.
     */
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public OKHttpCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // Values are read through String.valueOf, so an entry that is not valid Base64 of a
            // serialized holder decodes to null and is left out of memory.
            Cookie cookie = decode(String.valueOf(entry.getValue()));
            if (cookie != null) {
                cookies.put(entry.getKey(), cookie);
            }
        }
    }

    /**
     * A cookie that has already expired deletes the stored one of the same name, domain and path.
     */
    public synchronized void addCookie(HttpUrl url, Cookie cookie) {
        String key = keyOf(cookie);
        // A cookie whose expiry is already past, as servers send to delete one, removes the stored
        // entry instead of being saved.
        if (cookie.expiresAt() < System.currentTimeMillis()) {
            cookies.remove(key);
            prefs.edit().remove(key).apply();
        } else {
            cookies.put(key, cookie);
            // apply writes in the background; the in-memory map is updated first, so the next get
            // already sees the change.
            prefs.edit().putString(key, encode(cookie)).apply();
        }
    }

    /**
     * The unexpired cookies that match url (domain, path and https rules as OkHttp defines them).
     */
    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        // The editor is created lazily, so a call that prunes nothing writes nothing.
        SharedPreferences.Editor editor = null;
        long now = System.currentTimeMillis();
        for (Iterator<Map.Entry<String, Cookie>> it = cookies.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Cookie> entry = it.next();
            Cookie cookie = entry.getValue();
            if (cookie.expiresAt() < now) {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // looping over the map.
                it.remove();
                if (editor == null) {
                    editor = prefs.edit();
                }
                editor.remove(entry.getKey());
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        if (editor != null) {
            // All expired keys from this pass are removed in one apply.
            editor.apply();
        }
        return result;
    }

    private static String keyOf(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain() + cookie.path();
    }

    private static String encode(Cookie cookie) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(new OKHttpSerializableCookies(cookie));
            out.close();
            // NO_WRAP keeps the stored value on a single line, and decode reads it with the same
            // flag.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static Cookie decode(String text) {
        try {
            ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            // A stored object of another class fails the cast, and the catch below turns that into
            // null as well.
            OKHttpSerializableCookies holder = (OKHttpSerializableCookies) in.readObject();
            in.close();
            return holder.getCookies();
        } catch (Exception e) {
            // Unreadable entries are skipped.
            return null;
        }
    }
}
