/*
 * OkHttp interceptor that copies MapSDK's uid into a "uid" header on each request, replacing any
 * earlier value.
 */
package com.branoro.rest;

import android.text.TextUtils;

import com.branoro.map.sdk.MapSDK;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the signed-in user's uid as the "uid" header of contact-server requests.
 */
public class McUidInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String uid = MapSDK.getUid();
        // With a null or empty uid the request goes on unchanged and without the header.
        if (!TextUtils.isEmpty(uid)) {
            request = request.newBuilder().header("uid", uid).build();
        }
        return chain.proceed(request);
    }
}
