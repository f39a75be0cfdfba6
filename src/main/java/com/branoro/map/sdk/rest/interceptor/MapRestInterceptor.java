package com.branoro.map.sdk.rest.interceptor;

import android.text.TextUtils;

import com.branoro.map.sdk.MapSDK;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the accessToken header (the token the IM login or the map login issued) when one is held.
 */
public class MapRestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String accessToken = MapSDK.getAccessToken();
        if (!TextUtils.isEmpty(accessToken)) {
            request = request.newBuilder().header("accessToken", accessToken).build();
        }
        return chain.proceed(request);
    }
}
