/*
 * Builds device identifiers for the SDK: a UUID string from hashes of the Android ID and telephony
 * device ID, and the Wi-Fi address formatted by int2ip. Each lookup returns an empty string and
 * logs through MLog when it throws.
 */
package com.branoro.common.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.branoro.common.sdk.log.MLog;

import java.util.UUID;

public class DeviceInfoUtil {
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String uniqueId = "";

        try {
            String androidId =   Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            final String tmDevice;
                final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Concatenation turns a null device ID into the text "null", so hashCode below is
            // never called on null.
            tmDevice = "" + tm.getDeviceId();
            Log.d("cube"," androidid="+androidId +" tmDevice="+tmDevice);

            if(androidId == null)
            {
                androidId = "";
            }

            Log.d("cube"," androidid="+androidId +" tmDevice="+tmDevice);
            // Each int hash is sign-extended to long and fills one half of the UUID, so the same
            // two inputs always give the same string.
            UUID uuid = new UUID( androidId.hashCode(), ((long)tmDevice.hashCode() ));
            uniqueId =uuid.toString();
            Log.d("cube","uniqueId = "+uniqueId);
        }
        catch(Exception e){
            MLog.e(e);
        }
        return uniqueId;
    }


    public static String int2ip(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * 获取ip地址
     */
    public static String getLocalIpAddress(Context context) {
        String ip = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiinfo = wifiManager.getConnectionInfo();
            ip = int2ip(wifiinfo.getIpAddress());
        } catch (Exception ex) {
            MLog.e(ex);
        }
        return ip;
    }
}
