package com.branoro.im.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "com.branoro.im.sdk";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1023;
  public static final String VERSION_NAME = "1.0.23";
  public static final String G_C_U = "G_C_U_MC";
  public static final String E_M_K = "PLACEHOLDER_E_M_K";
  public static final boolean E_M_M = true;
  public static final String R_1 = "PLACEHOLDER_SALT_1";
  public static final String R_2 = "PLACEHOLDER_SALT_2";
  public static final String R_5 = "PLACEHOLDER_SALT_5";
}
