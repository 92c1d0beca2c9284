/*
 * Serializable wrapper for an OkHttp Cookie. Both fields are transient, so the cookie travels only
 * through the custom writeObject and readObject. Writing stores the cookie's fields in a fixed
 * order. Reading rebuilds a Cookie from those fields into clientCookies, which getCookies prefers
 * over the constructor's cookie.
 */
package com.elvetor.boxundriver.http.cookies;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

public class OKHttpSerializableCookies implements Serializable {

    private final transient Cookie cookies;

    private transient Cookie clientCookies;

    public OKHttpSerializableCookies(Cookie cookies) {
        this.cookies = cookies;
    }

    public Cookie getCookies() {
        Cookie bestCookies = cookies;
        // After deserialization the final cookies field is left null, so this branch is what
        // returns the restored cookie.
        if (clientCookies != null) {//反序列化得到的 clientCookies 优先返回
            bestCookies = clientCookies;
        }
        return bestCookies;
    }


    /**
     * The field order here must match readObject exactly: name, value, expiry, domain and path,
     * then the secure, httpOnly, hostOnly and persistent flags.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookies.name());
        out.writeObject(cookies.value());
        out.writeLong(cookies.expiresAt());
        out.writeObject(cookies.domain());
        out.writeObject(cookies.path());
        out.writeBoolean(cookies.secure());
        out.writeBoolean(cookies.httpOnly());
        out.writeBoolean(cookies.hostOnly());
        out.writeBoolean(cookies.persistent());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        long expiresAt = in.readLong();
        String domain = (String) in.readObject();
        String path = (String) in.readObject();
        boolean httpsOnly = in.readBoolean();
        boolean httpOnly = in.readBoolean();
        boolean hostOnly = in.readBoolean();
        // persistent 标志只读出，不再使用
        in.readBoolean();

        Cookie.Builder cookieBuilder = new Cookie.Builder()
                .name(name)
                .value(value)
                .expiresAt(expiresAt);

        // The hostOnly flag chooses the domain setter, so the rebuilt cookie keeps the same
        // host-only or domain-wide scope as the one written.
        if (hostOnly) cookieBuilder.hostOnlyDomain(domain);
        else cookieBuilder.domain(domain);

        cookieBuilder.path(path);

        if (httpsOnly) cookieBuilder.secure();
        if (httpOnly) cookieBuilder.httpOnly();

        clientCookies = cookieBuilder.build();
    }

}
