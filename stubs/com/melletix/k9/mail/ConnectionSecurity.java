// Stand-in for K-9 Mail's ConnectionSecurity (transport security of a server connection).
package com.melletix.k9.mail;

public enum ConnectionSecurity {
    NONE,
    STARTTLS_REQUIRED,
    SSL_TLS_REQUIRED
}
