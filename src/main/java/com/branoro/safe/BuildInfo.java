/*
 * Fixed constants for the com.branoro.safe release build: debugging off, no flavor, version code
 * 1000 named 1.0.0.
 */
package com.branoro.safe;

public final class BuildInfo {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.branoro.safe";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1000;
  public static final String VERSION_NAME = "1.0.0";
}
