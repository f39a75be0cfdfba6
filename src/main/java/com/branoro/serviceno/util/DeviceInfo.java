/*
 * Reads device identifiers through Android system services and turns them into strings.
 * getUniqueId hashes the ANDROID_ID, the telephony device id and the SIM serial into a UUID.
 * getWifiIpAddress reads the Wi-Fi IPv4 address and passes it to formatIpAddress. Both return an
 * empty string when any exception occurs, for example a missing permission.
 */
package com.branoro.serviceno.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.branoro.common.sdk.log.MLog;

import java.util.UUID;

public class DeviceInfo {

    /**
     * 设备唯一标识
     */
    public static String getUniqueId(Context context) {
        String uniqueId = "";
        try {
            TelephonyManager TelephonyMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
            String androidid = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
            // Concatenating with "" turns a null into the text "null", so the two telephony
            // strings are never null before hashCode.
            String tmdevice = "" + TelephonyMgr.getDeviceId();
            String tmserial = "" + TelephonyMgr.getSimSerialNumber();
            Log.d("cube", " androidid=" + androidid + " tmDevice=" + tmdevice + " tmSerial="
                + tmserial);
            // Only ANDROID_ID can still be null here, and it must be non-null before hashCode is
            // called.
            if (androidid == null) {
                androidid = "";
            }
            Log.d("cube", " androidid=" + androidid + " tmDevice=" + tmdevice + " tmSerial="
                + tmserial);
            // The ANDROID_ID hash, sign-extended, forms the high 64 bits. The low 64 bits hold the
            // device-id hash in the upper half and the serial hash in the lower half. The
            // 0xffffffffL mask stops a negative serial hash from sign-extending over the device-id
            // bits.
            UUID deviceUuid = new UUID((long) androidid.hashCode(),
                ((long) tmdevice.hashCode() << 32) | (tmserial.hashCode() & 0xffffffffL));
            uniqueId = deviceUuid.toString();
            Log.d("cube", "uniqueId = " + uniqueId);
        } catch (Exception e) {
            e.printStackTrace();
            uniqueId = "";
        }
        return uniqueId;
    }
  /**
   * 将得到的int类型的IP转换为String类型
   */
  public static String formatIpAddress(int ip) {
    StringBuilder ipStringBuffer = new StringBuilder();
    ipStringBuffer.append(ip & 0xff).append(".");
    ipStringBuffer.append(ip >> 8 & 0xff).append(".");
    ipStringBuffer.append(ip >> 16 & 0xff).append(".");
    ipStringBuffer.append(ip >> 24 & 0xff);

    return ipStringBuffer.toString();
  }

  /**
   * 获取wifi连接状态下的IP地址
   */
  public static String getWifiIpAddress(Context context) {
    String ipAddress = "";
    try {
      WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      int ip = wifiInfo.getIpAddress();
      ipAddress = formatIpAddress(ip);
    } catch (Exception e) {
      MLog.e(e);
      ipAddress = "";
    }
    return ipAddress;
  }
}
