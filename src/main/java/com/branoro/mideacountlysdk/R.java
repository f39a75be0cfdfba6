package com.branoro.mideacountlysdk;

public final class R {
    public static final class string {
        public static final int app_name = 2131231149;
        public static final int common_sdk = 2131233704;
    }
}
