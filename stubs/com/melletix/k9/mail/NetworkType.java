// Stand-in for K-9 Mail's NetworkType (per-network account options such as compression).
package com.melletix.k9.mail;

public enum NetworkType {
    WIFI,
    MOBILE,
    OTHER
}
