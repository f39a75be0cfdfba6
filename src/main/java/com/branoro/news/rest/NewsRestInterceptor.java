/*
 * OkHttp interceptor that sets the Accept header of every request to application/json, replacing
 * any earlier value.
 */
package com.branoro.news.rest;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the news server for JSON.
 */
public class NewsRestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("Accept", "application/json")
                .build();
        return chain.proceed(request);
    }
}
