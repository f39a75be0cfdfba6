// Stand-in helper for K-9 Mail's connection code (its TrustedSocketFactory / LocalKeyStore): builds
// javax.mail sessions for a ServerSettings, trusts certificates the user accepted, and turns javax.mail
// errors into this package's exceptions.
package com.melletix.k9.mail;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.mail.Session;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class JavaMailSupport {
    /** Certificates the user accepted, by host:port. */
    private static final Map<String, X509Certificate> sAccepted = new ConcurrentHashMap<>();

    public static void acceptCertificate(String host, int port, X509Certificate certificate) throws CertificateException {
        if (certificate == null) {
            throw new CertificateException("No certificate to accept");
        }
        sAccepted.put(host + ":" + port, certificate);
    }

    /** The javax.mail protocol name of a server type. */
    public static String protocol(ServerSettings settings) {
        switch (settings.type) {
            case POP3:
                return "pop3";
            case SMTP:
                return "smtp";
            default:
                return "imap";
        }
    }

    public static class Connection {
        public final Session session;
        final RecordingTrustManager trustManager;

        Connection(Session session, RecordingTrustManager trustManager) {
            this.session = session;
            this.trustManager = trustManager;
        }

        /** Maps a javax.mail failure to AuthenticationFailed-, CertificateValidation- or MessagingException. */
        public MessagingException translate(Exception e) {
            if (e instanceof javax.mail.AuthenticationFailedException) {
                return new AuthenticationFailedException(e.getMessage(), e);
            }
            if (trustManager.rejectedChain != null) {
                return new CertificateValidationException(e.getMessage(), trustManager.rejectedChain, e);
            }
            return new MessagingException(e.getMessage(), e);
        }
    }

    public static Connection open(ServerSettings settings) throws MessagingException {
        String p = protocol(settings);
        Properties props = new Properties();
        props.put("mail." + p + ".connectiontimeout", "30000");
        props.put("mail." + p + ".timeout", "60000");
        // IMAP: fetch bodies as BODY.PEEK, so a sync leaves messages unread; only opening one marks it \Seen
        props.put("mail." + p + ".peek", "true");
        RecordingTrustManager tm = new RecordingTrustManager(settings.host + ":" + settings.port);
        if (settings.connectionSecurity != ConnectionSecurity.NONE) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{tm}, null);
                props.put("mail." + p + ".ssl.socketFactory", context.getSocketFactory());
            } catch (Exception e) {
                throw new MessagingException("TLS unavailable", e);
            }
            if (settings.connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED) {
                props.put("mail." + p + ".ssl.enable", "true");
            } else {
                props.put("mail." + p + ".starttls.enable", "true");
                props.put("mail." + p + ".starttls.required", "true");
            }
        }
        if (settings.type == ServerSettings.Type.SMTP && settings.username != null && !settings.username.isEmpty()) {
            props.put("mail.smtp.auth", "true");
        }
        return new Connection(Session.getInstance(props), tm);
    }

    /** Trusts the platform's CAs and accepted certificates; keeps the chain it refused. */
    static class RecordingTrustManager implements X509TrustManager {
        private final String hostPort;
        volatile X509Certificate[] rejectedChain;

        RecordingTrustManager(String hostPort) {
            this.hostPort = hostPort;
        }

        private X509TrustManager platform() throws CertificateException {
            try {
                TrustManagerFactory f = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                f.init((KeyStore) null);
                for (TrustManager t : f.getTrustManagers()) {
                    if (t instanceof X509TrustManager) {
                        return (X509TrustManager) t;
                    }
                }
            } catch (Exception e) {
                throw new CertificateException(e);
            }
            throw new CertificateException("No platform trust manager");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platform().checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            X509Certificate accepted = sAccepted.get(hostPort);
            if (accepted != null && chain.length > 0 && accepted.equals(chain[0])) {
                return;
            }
            try {
                platform().checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                rejectedChain = chain;
                throw e;
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
