/*
 * Makes an OkHttp Cookie storable with Java serialization by writing its fields by hand, because
 * the Cookie itself sits in transient fields. writeObject emits the name, value, expiry, domain
 * and path, then four flags. readObject reads them back in the same order and rebuilds a Cookie
 * into clientCookies. getCookies returns that rebuilt cookie when it exists, and otherwise the one
 * passed to the constructor.
 */
package com.branoro.map.sdk.rest.cookies;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

public class SerializableOkHttpCookies implements Serializable {

    private static final String TAG = SerializableOkHttpCookies.class.getSimpleName();

    private final transient Cookie cookies;
    /**
     * Set only by readObject; after deserialization the final cookies field is null, so this is
     * the only usable cookie.
     */
    private transient Cookie clientCookies;

    public SerializableOkHttpCookies(Cookie cookies) {
        this.cookies = cookies;
    }

    public Cookie getCookies() {
        Cookie bestCookies = cookies;
        if (clientCookies != null) {
            bestCookies = clientCookies;
        }
        return bestCookies;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {

        // 写出关键字段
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

    /**
     * The reads must mirror the write order exactly, so any change to writeObject needs the same
     * change here.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // 读出数据
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        long expiresAt = in.readLong();
        String domain = (String) in.readObject();
        String path = (String) in.readObject();
        boolean secure = in.readBoolean();
        boolean httpOnly = in.readBoolean();
        boolean hostOnly = in.readBoolean();
        // persistent 标志被读出但不使用
        in.readBoolean();

        // 转换到cookies
        Cookie.Builder builder = new Cookie.Builder()
                .name(name)
                .value(value)
                .expiresAt(expiresAt);

        // Choosing hostOnlyDomain keeps a host-only cookie from widening to subdomains after a
        // round trip.
        builder = hostOnly ? builder.hostOnlyDomain(domain) : builder.domain(domain);
        builder = builder.path(path);
        builder = secure ? builder.secure() : builder;
        builder = httpOnly ? builder.httpOnly() : builder;
        clientCookies = builder.build();
    }

}
