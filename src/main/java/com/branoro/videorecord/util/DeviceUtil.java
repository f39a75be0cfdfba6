package com.branoro.videorecord.util;

import android.os.Build;

import java.io.File;

/**
 * Facts about the device the recorder runs on.
 */
public class DeviceUtil {

  /** Devices (Motorola) that mount their removable card at /sdcard-ext. */
  public static boolean isSdcardExtDevice() {
    return new File("/sdcard-ext").exists();
  }

  public static boolean hasGingerbread() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
  }
}
