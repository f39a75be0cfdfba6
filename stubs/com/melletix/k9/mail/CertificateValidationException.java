// Stand-in for K-9 Mail's CertificateValidationException: the server's certificate chain is not trusted.
package com.melletix.k9.mail;

import java.security.cert.X509Certificate;

public class CertificateValidationException extends MessagingException {
    private final X509Certificate[] mCertChain;

    public CertificateValidationException(String message, X509Certificate[] certChain, Throwable cause) {
        super(message, cause);
        mCertChain = certChain;
    }

    public X509Certificate[] getCertChain() {
        return mCertChain;
    }
}
