/*
 * Holds fixed build constants: debug off, release build type, application id, empty flavor,
 * version code and version name.
 */
package com.branoro.luckymoney;

public final class AppConfig{
    
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.branoro.luckymoney";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1001;
  public static final String VERSION_NAME = "1.0.1";
}
