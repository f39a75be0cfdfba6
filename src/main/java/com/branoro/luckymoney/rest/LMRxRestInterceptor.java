/*
 * OkHttp interceptor that copies appKey, nonce, sign and cnonce from one shared SignedRequest into
 * the headers of each outgoing request. setLMHeaderInfo replaces that request, and each call uses
 * whichever one is current when it runs.
 */
package com.branoro.luckymoney.rest;

import com.branoro.luckymoney.bean.SignedRequest;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Puts the signature of the last signed request (appKey, nonce, sign, cnonce) in the headers.
 */
public class LMRxRestInterceptor implements Interceptor {

    private volatile SignedRequest header;

    public void setLMHeaderInfo(SignedRequest header) {
        this.header = header;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Read once into a local so that all four headers of this request come from the same
        // SignedRequest, even if another thread sets a new one meanwhile.
        SignedRequest h = header;
        if (h == null) {
            return chain.proceed(request);
        }
        Request.Builder builder = request.newBuilder();
        if (h.getAppKey() != null) builder.header("appKey", h.getAppKey());
        if (h.getNonce() != null) builder.header("nonce", h.getNonce());
        if (h.getSign() != null) builder.header("sign", h.getSign());
        if (h.getCnonce() != null) builder.header("cnonce", h.getCnonce());
        return chain.proceed(builder.build());
    }
}
