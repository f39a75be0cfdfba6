/*
 * Fixed constants for the com.branoro.schedule release build: debugging off, no flavor, version
 * code 1001 named 1.0.1.
 */
package com.branoro.schedule;

public final class ScheduleBuildInfo {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.branoro.schedule";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1001;
  public static final String VERSION_NAME = "1.0.1";
}
