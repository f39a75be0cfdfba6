/*
 * Keeps a checksum per URL across requests: each response's Content-MD5 header is stored, and
 * later requests to the same URL carry it back in a Request-MD5 header. The store is static and is
 * replaced by each new interceptor, so the static helpers act on the store of the latest one.
 * Before any interceptor is made, they do nothing or return null.
 */
package com.branoro.filedownloader.http;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class Md5Interceptor implements Interceptor {
    private static final String REQUEST_MD5_HEADER = "Request-MD5";
    private static final String CONTENT_MD5_HEADER = "Content-MD5";
    private static PersistentMD5Store md5Store;

    public Md5Interceptor(@NonNull Context context) {
        md5Store = new PersistentMD5Store(context);
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        // The URL string read before the header is added is the key both for this lookup and for
        // the save below.
        request = md5Store.hasMd5(url) ? chain.request().newBuilder().addHeader(REQUEST_MD5_HEADER, md5Store.getMd5(url)).build() : request;
        Response response = chain.proceed(request);
        String resMd5 = response.headers().get(CONTENT_MD5_HEADER);
        if (!TextUtils.isEmpty(resMd5)) {
            md5Store.saveMd5(url, resMd5);
        }
        return response;
    }

    @Nullable
    public static String getMd5(@NonNull String url) {
        return md5Store != null ? md5Store.getMd5(url) : null;
    }

    public static void removeMd5(@NonNull String url) {
        if (md5Store != null) {
            md5Store.removeMd5(url);
        }
    }

    public static void clearMd5Store() {
        if (md5Store != null) {
            md5Store.clearAll();
        }
    }
}
