/*
 * Builds OkHttp client builders for TLS, limited to HTTP/1.1, and compares a server certificate
 * with one bundled in the app assets. createTrustedClientBuilder trusts only the bundled
 * certificate when it loads; otherwise it falls back to the platform's default trust managers with
 * an explicit hostname verifier. createTrustAllClientBuilder always takes that same default path.
 * isSameCertificate loads the bundled certificate again and compares its public key with that of a
 * certificate from the platform's SSL certificate type. Checked failures in the builders surface
 * as RuntimeException, while the private helpers print errors and return null.
 */
package com.branoro.filedownloader.http;

import android.content.Context;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.support.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collections;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.internal.tls.OkHostnameVerifier;

public class SslClients {

    private static final String CERT_ASSET_NAME = "mission.crt";

    public static OkHttpClient createClient(final Context context) {
        return createTrustedClientBuilder(context).build();
    }

    public static OkHttpClient.Builder createTrustedClientBuilder(final Context context) {
        try {
            InputStream inputStream = null;
            // Tracks whether the bundled certificate ends up in use, which decides below whether
            // the explicit hostname verifier is set.
            boolean useCert = true;
            try {
                inputStream = context.getAssets().open(CERT_ASSET_NAME);
            } catch (FileNotFoundException e) {
                // Only a missing asset is caught here; any other IOException from open reaches the
                // outer catch and becomes a RuntimeException.
                useCert = false;
            }

            // loadTrustManagers closes the stream and returns null if the certificate can't be
            // parsed, which leads to the default path below.
            TrustManager[] trustManagers = inputStream == null ? null
                    : loadTrustManagers(inputStream);

            X509TrustManager trustManager = null;
            if (trustManagers != null) {
                trustManager = findX509TrustManager(trustManagers);
            }

            SSLSocketFactory sslSocketFactory = null;
            if (trustManager != null) {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Trust managers from a keystore that holds only the bundled certificate accept
                // chains anchored there, not the system roots.
                sslContext.init(null, trustManagers, new SecureRandom());
                sslSocketFactory = sslContext.getSocketFactory();
            }

            // Reached when the asset is missing, can't be parsed or yields no X.509 manager.
            // trustManager is then taken from the default factory as well, because OkHttp's
            // sslSocketFactory needs the matching trust manager too.
            if (sslSocketFactory == null) {
                // Create an ssl socket factory with the platform's default trust managers
                useCert = false;
                TrustManagerFactory defaultFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null keystore makes the factory use the platform's default trusted roots.
                defaultFactory.init((KeyStore) null);
                trustManagers = defaultFactory.getTrustManagers();
                trustManager = findX509TrustManager(trustManagers);
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustManagers, new java.security.SecureRandom());
                sslSocketFactory = sslContext.getSocketFactory();
            }

            // Only HTTP/1.1 is offered to servers, so HTTP/2 is never negotiated.
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder().sslSocketFactory(sslSocketFactory, trustManager)
                    .protocols(Collections.singletonList(Protocol.HTTP_1_1));
            if (!useCert) {
                // The verifier only delegates to OkHttp's own hostname checker.
                builder.hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return OkHostnameVerifier.INSTANCE.verify(hostname, session);
                    }
                });
            }
            return builder;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static OkHttpClient.Builder createTrustAllClientBuilder() {
        try {
            TrustManagerFactory defaultFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            defaultFactory.init((KeyStore) null);
            TrustManager[] trustManagers = defaultFactory.getTrustManagers();
            X509TrustManager trustManager = findX509TrustManager(trustManagers);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder().sslSocketFactory(sslSocketFactory, trustManager)
                    .protocols(Collections.singletonList(Protocol.HTTP_1_1));
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return OkHostnameVerifier.INSTANCE.verify(hostname, session);
                }
            });
            return builder;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Nullable
    private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        // Returns the first X.509 manager in array order, or null if there is none.
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) return (X509TrustManager) trustManager;
        }
        return null;
    }

    /**
     * Each stream's certificate is stored under its position as an alias, 0, 1 and so on, and each
     * stream is closed whether or not parsing succeeds. Any failure is printed and leaves the
     * result null.
     */
    private static TrustManager[] loadTrustManagers(InputStream... streams) {
        TrustManager[] trustManagers = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty keystore, so only the given certificates are
            // trusted.
            keyStore.load(null);
            int index = 0;
            for (InputStream is : streams) {
                try {
                    keyStore.setCertificateEntry(Integer.toString(index++),
                            cf.generateCertificate(is));
                } finally {
                    if (null != is) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            trustManagers = trustManagerFactory.getTrustManagers();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return trustManagers;
    }

    @Nullable
    private static Certificate loadCertificate(final Context context) {
        InputStream inputStream = null;
        Certificate cert = null;
        try {
            try {
                inputStream = context.getAssets().open(CERT_ASSET_NAME);
                cert = CertificateFactory.getInstance("X.509").generateCertificate(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cert;
    }

    @Nullable
    private static Certificate toCertificate(final SslCertificate sslCertificate) {
        Certificate cert = null;
        // Reads the encoded certificate that saveState put in the bundle; missing bytes or a parse
        // failure give null.
        final Bundle bundle = SslCertificate.saveState(sslCertificate);
        byte[] certBytes = bundle.getByteArray("x509-certificate");
        if (certBytes != null) {
            try {
                cert = CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(certBytes));
            } catch (CertificateException e) {
                return null;
            }
        }
        return cert;
    }

    /**
     * Only public keys are compared, so a reissued certificate with the same key counts as the
     * same; any exception or null certificate gives false.
     */
    public static boolean isSameCertificate(final Context context, final SslCertificate sslCertificate) {
        boolean trusted = false;
        try {
            Certificate trustedCert = loadCertificate(context);
            Certificate newCert = toCertificate(sslCertificate);
            if (trustedCert != null && newCert != null && trustedCert.getPublicKey().equals(newCert.getPublicKey())) {
                trusted = true;
            }
        } catch (final Exception e) {
            e.printStackTrace();
            // ignore
        }
        return trusted;
    }
}
