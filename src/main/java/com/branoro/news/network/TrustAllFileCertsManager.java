package com.branoro.news.network;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts every server certificate (file conversion server), as ApiClient asks.
 */
public class TrustAllFileCertsManager implements X509TrustManager {

    private final ApiClient client;

    public TrustAllFileCertsManager(ApiClient client) {
        this.client = client;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
