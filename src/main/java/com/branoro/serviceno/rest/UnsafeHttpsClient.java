package com.branoro.serviceno.rest;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

/**
 * Builds OkHttp clients whose TLS connections check server certificates with the platform's
 * default X509 trust manager and that speak only HTTP/1.1. getUnsafeHttpsClient just builds the
 * builder returned by getUnsafeHttpsClientBuilder, so a caller wanting extra settings takes the
 * builder instead.
 */
public class UnsafeHttpsClient {
    public static OkHttpClient getUnsafeHttpsClient() {
        return getUnsafeHttpsClientBuilder().build();
    }
    public static OkHttpClient.Builder getUnsafeHttpsClientBuilder() {
        try {
            // Use the platform's default trust manager for certificate chains
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificate
            // authorities.
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager trustManager = null;
            for (TrustManager tm : trustManagerFactory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
            // OkHttp's sslSocketFactory needs the X509TrustManager alongside the socket factory,
            // so the first one found is kept and its absence is an error.
            if (trustManager == null) {
                throw new IllegalStateException("No X509TrustManager available");
            }

            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            // Create an ssl socket factory with the default trust manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            builder.sslSocketFactory(sslSocketFactory, trustManager);
            // Listing only HTTP_1_1 stops OkHttp from negotiating HTTP/2.
            builder.protocols(Arrays.asList(Protocol.HTTP_1_1));

            return builder;
        } catch (Exception e) {
            // Any setup failure, such as a missing algorithm, is rethrown unchecked, so callers
            // need no try block.
            throw new RuntimeException(e);
        }
    }
}
