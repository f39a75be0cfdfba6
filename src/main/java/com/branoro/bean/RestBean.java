/*
 * Builds Retrofit clients for REST calls, each backed by a freshly built OkHttp client.
 * provideMapRetrofit uses a fixed interceptor chain and Gson alone. provideRetrofit takes
 * caller-supplied interceptors and puts a plain-text String converter ahead of Gson. The nested
 * converter factory handles only String bodies, so every other type falls through to Gson. Nothing
 * is cached between calls: each call returns a new client and Retrofit instance.
 */
package com.branoro.bean;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestBean {
    /**
     * Created on the first getInstance call and returned unchanged afterwards; the instance itself
     * holds no state.
     */
    private static RestBean instance = null;

    private RestBean() {
    }

    public static RestBean getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new RestBean();
        return instance;
    }

    public Retrofit provideMapRetrofit(String baseUrl) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Network interceptors run after OkHttp's own redirect and retry handling, so both see
        // each request as it goes on the wire; the map interceptor is added, and so runs, first.
        builder.addNetworkInterceptor(new MapRestInterceptor())
                .addNetworkInterceptor(new StethoInterceptor());
        OkHttpClient okHttpClient = builder.build();

        return new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public Retrofit provideRetrofit(String baseUrl, List<Interceptor> interceptors) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A null list means no interceptors, and null entries are skipped. These are application
        // interceptors, unlike the network interceptors in provideMapRetrofit.
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                if (interceptor != null) {
                    builder.addInterceptor(interceptor);
                }
            }
        }
        OkHttpClient okHttpClient = builder.build();

        return new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(baseUrl)
                .addConverterFactory(new ToStringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static class ToStringConverterFactory extends Converter.Factory {

        /**
         * Content type set on every String request body this factory creates.
         */
        private static final MediaType textPlainType = MediaType.parse("text/plain");

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Returning null tells Retrofit this factory does not handle the type, so the next
            // factory is tried; only the exact String type matches.
            return String.class.equals(type)
                    ? new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody value) throws IOException {
                    // Reads the whole body into memory as one string.
                    return value.string();
                }
            } : null;
        }


        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
            return String.class.equals(type)
                    ? new Converter<String, RequestBody>() {
                @Override
                public RequestBody convert(String value) throws IOException {
                    return RequestBody.create(textPlainType, value);
                }
            } : null;
        }
    }
}
