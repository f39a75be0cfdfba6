// Stand-in for K-9 Mail's AuthType (authentication mechanisms of an account's servers).
package com.melletix.k9.mail;

public enum AuthType {
    PLAIN,
    CRAM_MD5,
    EXTERNAL
}
