/*
 * Fixed build constants: the application id, a release build type, an empty flavor, version code
 * 1026 named 1.0.26, and debugging off.
 */
package com.branoro.serviceno;

public final class AppConfig {
  public static final String APPLICATION_ID = "com.branoro.serviceno";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1026;
  public static final String VERSION_NAME = "1.0.26";
  public static final boolean DEBUG = false;
}
