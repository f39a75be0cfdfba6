/*
 * Checks server certificate chains by passing them to the platform's default X509 trust manager
 * and reports a rejected chain as an unchecked IllegalStateException. TrustAllFileCertsManager
 * uses the static helper too.
 */
package com.branoro.news.network;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks server certificates (news server) against the platform's default trust store.
 */
public class TrustAllCertsManager implements X509TrustManager {

    private final ApiClient client;

    public TrustAllCertsManager(ApiClient client) {
        this.client = client;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
        try {
            defaultTrustManager().checkServerTrusted(chain, authType);
        } catch (GeneralSecurityException e) {
            // This override declares no checked exception, so a rejection is wrapped in an
            // unchecked one that keeps the cause.
            throw new IllegalStateException("Server certificate not trusted", e);
        }
    }

    /**
     * Builds a new factory on every call and returns the first X509TrustManager it gives, or
     * throws KeyStoreException if there is none.
     */
    static X509TrustManager defaultTrustManager() throws GeneralSecurityException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the platform's default trust store.
        tmf.init((KeyStore) null);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new KeyStoreException("No X509TrustManager available");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
