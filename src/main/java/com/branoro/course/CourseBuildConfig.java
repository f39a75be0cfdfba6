/*
 * Fixed build constants for the course module's release build: debug off, its application id, and
 * its version code and name.
 */
package com.branoro.course;

public final class CourseBuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.branoro.course";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1002;
    public static final String VERSION_NAME = "1.0.2";
}
