/*
 * Adds a lang header, built from MapSDK's locale, to every outgoing OkHttp request before passing
 * it down the chain.
 */
package com.branoro.map.sdk.rest.interceptor;

import com.branoro.map.sdk.MapSDK;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class MamLanguageInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Locale locale = MapSDK.getLocale();
        // The header is the language, a hyphen, then the lower-cased country: locale zh_CN gives
        // "zh-cn", and an empty country gives "zh-".
        String lang = String.format("%s-%s", locale.getLanguage(), locale.getCountry().toLowerCase());
        request = request.newBuilder().addHeader("lang", lang).build();
        return chain.proceed(request);
    }
}
