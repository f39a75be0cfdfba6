/*
 * Compile-time build constants: a release build with no flavor, version 1.0.12 (code 1012), and
 * debugging off.
 */
package com.branoro.map;

public final class BuildInfo {
    public static final String APPLICATION_ID = "com.branoro.map";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1012;
    public static final String VERSION_NAME = "1.0.12";
    public static final boolean DEBUG = false;
}
