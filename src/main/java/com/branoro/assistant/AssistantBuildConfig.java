/*
 * Fixed build constants for this module: debug off, release build type, application id, and
 * version code and name.
 */
package com.branoro.assistant;

public final class AssistantBuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.branoro.assistant";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1002;
    public static final String VERSION_NAME = "1.0.2";
}
