/*
 * Checks server chains against the default trust store through TrustAllCertsManager's helper. A
 * rejection surfaces as the checked CertificateException that the X509TrustManager contract
 * declares.
 */
package com.branoro.news.network;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Checks server certificates (file conversion server) against the platform's default trust store.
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
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            TrustAllCertsManager.defaultTrustManager().checkServerTrusted(chain, authType);
        } catch (GeneralSecurityException e) {
            // A CertificateException is rethrown as it is; other failures, such as a missing trust
            // manager, are wrapped so the cause is kept.
            throw e instanceof CertificateException ? (CertificateException) e : new CertificateException(e);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
