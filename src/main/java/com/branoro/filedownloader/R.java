package com.branoro.filedownloader;

public final class R {
    public static final class xml {
        public static final int file_paths = 2131099653;
    }
    public static final class string {
        public static final int app_name = 2131231149;
        public static final int common_sdk = 2131233704;
    }
}
