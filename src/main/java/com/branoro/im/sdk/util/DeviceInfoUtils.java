/*
 * Reads device identifiers and the Wi-Fi address through Android system services. getUniqueId
 * hashes the Android ID, the telephony device ID and the SIM serial into a UUID string.
 * getIpAddress turns the Wi-Fi int address into dotted text via intToIpString. Both return an
 * empty string if any step throws.
 */
package com.branoro.im.sdk.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.branoro.common.sdk.log.MLog;

import java.util.UUID;

public class DeviceInfoUtils {
    /**
     * 获得独一无二的Psuedo ID
     */
    public static String getUniqueId(Context context) {
        String serial = "";
        try {
            String m_szAndroidID = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String tmDevice = "" + tm.getDeviceId();
            String tmSerial = "" + tm.getSimSerialNumber();

            Log.d("cube", " androidid=" + m_szAndroidID + " tmDevice=" + tmDevice + " tmSerial=" + tmSerial);

            if (m_szAndroidID == null) {
                m_szAndroidID = "";
            }
            if (tmSerial == null) {
                tmSerial = "";
            }

            Log.d("cube", " androidid=" + m_szAndroidID + " tmDevice=" + tmDevice + " tmSerial=" + tmSerial);

            // The Android ID hash fills the high 64 bits, and the device ID hash shifted up 32
            // bits is ORed with the SIM serial hash for the low 64, so the same three values
            // always give the same UUID.
            UUID deviceUuid = new UUID(m_szAndroidID.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());

            serial = deviceUuid.toString();
            Log.d("cube", "uniqueId = " + serial);
        } catch (Exception e) {
            e.printStackTrace();
            serial = "";
        }
        return serial;
    }

    public static String intToIpString(int ipAddress) {
        StringBuilder result = new StringBuilder();
        // The low byte comes first, so 0x0100A8C0 gives 192.168.0.1.
        result.append(ipAddress & 0xFF).append(".");
        result.append((ipAddress >> 8) & 0xFF).append(".");
        result.append((ipAddress >> 16) & 0xFF).append(".");
        result.append((ipAddress >> 24) & 0xFF);
        return result.toString();
    }

    public static String getIpAddress(Context context) {
        String ipAddress = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            int serverIp = info.getIpAddress();
            ipAddress = intToIpString(serverIp);
        } catch (Exception ex) {
            // Failures are logged and leave the empty string.
            MLog.e(ex);
        }
        return ipAddress;
    }
}
