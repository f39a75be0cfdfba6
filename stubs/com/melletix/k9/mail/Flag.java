// Stand-in for K-9 Mail's Flag (message flags kept locally and on the server).
package com.melletix.k9.mail;

public enum Flag {
    DELETED,
    SEEN,
    ANSWERED,
    FLAGGED
}
