/*
 * Fixed constants for this build: a release build with debug off and testing off, plus its
 * application id, flavor, version code and name, build time and builder label.
 */
package com.branoro.connect;

/**
 * 项目编译时生会生成的信息
 */
public final class AppBuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.kinglong.meicloud";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "midea_kinglong_release";
    public static final int VERSION_CODE = 1001;
    public static final String VERSION_NAME = "1.0.1";
    public static final String BUILD_TIME = "2017-09-13 10:15:02";
    public static final String AUTHOR = "builder";
    public static final boolean IS_TEST = false;

}
