/*
 * Static helpers that read device, app, network and locale facts from the Android Context, Build
 * and system services, and return them as strings or numbers with fallback values when a lookup
 * fails. The three build methods at the end call these getters and put each result under a fixed
 * JSON key. Every call re-reads each value, and the objects share no state. Only defaultChannel is
 * stored, and getChannel is the only method that reads it.
 */
package com.branoro.mideacountlysdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

	// 渠道号
	private static String defaultChannel = "示例内部";

	/**
	 * Reads the manifest meta-data key com.branoro.countly.channel. Any exception, including a
	 * missing meta-data bundle, falls back to defaultChannel. A bundle that lacks the key yields
	 * null instead.
	 */
	public static String getChannel(Context context) {
		String channel = defaultChannel;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			channel = appInfo.metaData.getString("com.branoro.countly.channel");
		} catch (Exception e) {
		}
		return channel;
	}

	// 网络信息
	public static String getNetworkType(Context context) {
		// Stays null for a connection that is neither Wi-Fi nor mobile, and for a mobile subtype
		// not listed in the switch below, so callers can get null even while a network is up.
		String strNetworkType = null;
		
		ConnectivityManager netManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = netManager.getActiveNetworkInfo();
		if(info != null){
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				strNetworkType = "WIFI";
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				// Subtypes are grouped by listing alone: NETWORK_TYPE_HSPAP falls in the 3G group,
				// NETWORK_TYPE_LTE yields 4G, and an unlisted subtype leaves the value null.
				switch (info.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						strNetworkType = "2G";
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
						strNetworkType = "3G";
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						strNetworkType = "4G";
						break;
					case TelephonyManager.NETWORK_TYPE_UNKNOWN: //未知
						strNetworkType = "未知网络";
						break;
				}
			}
		}else{
			//在拿不到网络信息情况下  定义特殊标识
			strNetworkType = "outofnetwork";
		}

		return strNetworkType;
	}

	// MNC
	public static String getImsiPrefix(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi;
		// getSubscriberId needs phone-state permission; without it the SecurityException becomes
		// null and the method falls through to the empty-string result.
		try {
			imsi = tm.getSubscriberId();
		} catch (SecurityException e) {
			imsi = null;
		}
		// Keeps the first five characters: a 15-digit IMSI yields its first 5 digits, a shorter
		// value is returned whole, and null becomes an empty string.
		if (imsi != null && imsi.length() >= 5) {
			imsi = imsi.substring(0, 5);
		}
		return (imsi == null) ? "" : imsi;
	}

	// 获取操作系统类型
	public static String getOsType() {
		return "android";
	}

	// 获取操作系统版本
	public static String getOsVersion() {
		return (android.os.Build.VERSION.RELEASE);
	}

	// 获取设备型号
	public static String getDeviceModel() {
		return android.os.Build.MODEL;
	}

	// 获取屏幕（分辨率）
	public static String getScreenResolution(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Pixel size of the default display as width, then height, joined by a comma: 1080 by 1920
		// gives "1080,1920".
		return metrics.widthPixels + "," + metrics.heightPixels;
	}

	public static String getDensityName(Context context) {
		String densityName = "";
		int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
		// Only exact densityDpi values match, so a device that reports a value not listed, such as
		// 420, gets an empty string rather than the nearest bucket.
		switch (densityDpi) {
			case 120: densityName = "LDPI"; break;
			case 160: densityName = "MDPI"; break;
			case 213: densityName = "TVDPI"; break;
			case 240: densityName = "HDPI"; break;
			case 320: densityName = "XHDPI"; break;
			case 400: densityName = "XMHDPI"; break;
			case 480: densityName = "XXHDPI"; break;
			case 640: densityName = "XXXHDPI"; break;
			default:
				break;
		}
		return densityName;
	}

	// 获取运营商名称
	public static String getOperatorName(Context context) {
		String networkOperatorName = "";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			networkOperatorName = tm.getNetworkOperatorName();
		}

		// 无法获取时返回空字符串
		if ((null == networkOperatorName) || (networkOperatorName.length() == 0)) {
			return "";
		}

		return networkOperatorName;
	}

	// 获取语言和地区
	public static String getLocale() {
		Locale tmp = Locale.getDefault();
		// Joins language and country with an underscore: Chinese in China gives "zh_CN", and a
		// locale with no country leaves a trailing underscore, as in "en_".
		return tmp.getLanguage() + "_" + tmp.getCountry();
	}

	//获取应用版本号
	public static String getAppVersionName(Context context) {
		// Returned unchanged when the package lookup throws NameNotFoundException.
		String versionName = "1.0";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;

		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	//获取应用版本号
	public static String getAppVersionCode(Context context) {
		int versionCode = 1;
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
		}
		// versionCode is an int, so the fallback 1 comes back as the string "1".
		return String.valueOf(versionCode);
	}

	//获取应用名称
	public static String getAppName(Context context) {
		ApplicationInfo applicationInfo = null;
		PackageManager packageManager = null;
		try {
			packageManager = context.getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// A package name containing ".test" gets a suffix appended to the label, so such packages
		// report a name that differs from the plain label.
		if(getPackageName(context).contains(".test")){
			return  packageManager.getApplicationLabel(applicationInfo) + "测试";
		}
		// getApplicationLabel returns a CharSequence, which is cast to String here.
		return (String) packageManager.getApplicationLabel(applicationInfo);
	}

	//获取应用包名
	public static String getPackageName(Context context){
		return context.getPackageName();
	}

	//获取手机品牌
	public static String getBrand(){
		return Build.BRAND;
	}

	//获取手机识别码
	public static String getDeviceId(Context context){
		try {
			// getDeviceId needs phone-state permission; without it the SecurityException is caught
			// and null is returned.
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	//获取系统时间  以毫秒计
	public static long getCurrentTimeMillis(){
		return System.currentTimeMillis();
	}

	//获取当前Activity的Class名字
	public static String getActivityName(Activity context){
		return context.getLocalClassName();
	}

	//获取本机ip 地址（取每个网卡上第一个非回环IPv4地址，后面的网卡覆盖前面的）
	public static String getIpAddress() {
		// Stays null when no interface has a qualifying address or when listing the interfaces
		// throws SocketException.
		String ipaddress = null;
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface nif = en.nextElement();
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					// An address is skipped if it is IPv6, by type, or if its text form is the
					// loopback 127.0.0.1.
					if (ip instanceof Inet6Address || "127.0.0.1".equals(ip.getHostAddress())) {
						continue;
					}
					ipaddress = ip.getHostAddress();
					break;
				}
			}
		} catch (SocketException e) {
			Log.i("DeviceInfo", "SocketException");
			e.printStackTrace();
		}

		return ipaddress;
	}

	//====================拼接参数
	public static JSONObject buildFullParams(Context context){
		// Android's JSONObject.put removes the key when the value is null, so keys such as
		// ip_address, device_imei, network_type or install_way can be missing from the result
		// rather than holding null.
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("app_name", DeviceInfo.getAppName(context));
			jsonParams.put("app_version", DeviceInfo.getAppVersionName(context));
			jsonParams.put("action_create_time", DeviceInfo.getCurrentTimeMillis());
			jsonParams.put("action_erro", "");
			jsonParams.put("install_way", DeviceInfo.getChannel(context));
			jsonParams.put("opt_system_version", DeviceInfo.getOsVersion());
			jsonParams.put("opt_system_type", DeviceInfo.getOsType());
			jsonParams.put("network_type", DeviceInfo.getNetworkType(context));
			// network_operator carries the IMSI prefix from getImsiPrefix, not the name from
			// getOperatorName.
			jsonParams.put("network_operator", DeviceInfo.getImsiPrefix(context));
			jsonParams.put("device_resolution", DeviceInfo.getScreenResolution(context));
			jsonParams.put("device_brand", DeviceInfo.getBrand());
			jsonParams.put("device_type", DeviceInfo.getDeviceModel());
			jsonParams.put("ip_address", DeviceInfo.getIpAddress());
			jsonParams.put("device_imei", DeviceInfo.getDeviceId(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonParams;
	}

	public static JSONObject buildDeviceParams(Context context){
		// Holds a subset of the buildFullParams keys: the app name and version, the device fields
		// and the timestamp.
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("app_name", DeviceInfo.getAppName(context));
			jsonParams.put("app_version", DeviceInfo.getAppVersionName(context));
			jsonParams.put("device_brand", DeviceInfo.getBrand());
			jsonParams.put("device_type", DeviceInfo.getDeviceModel());
			jsonParams.put("device_imei", DeviceInfo.getDeviceId(context));
			jsonParams.put("device_resolution", DeviceInfo.getScreenResolution(context));
			jsonParams.put("action_create_time", DeviceInfo.getCurrentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonParams;
	}

	public static JSONObject buildSystemParams(Context context){
		// Holds the buildDeviceParams keys plus OS type and version, network type and IMSI prefix;
		// compared with buildFullParams it lacks install_way, ip_address and action_erro.
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("opt_system_type", DeviceInfo.getOsType());
			jsonParams.put("opt_system_version", DeviceInfo.getOsVersion());
			jsonParams.put("network_type", DeviceInfo.getNetworkType(context));
			jsonParams.put("network_operator", DeviceInfo.getImsiPrefix(context));
			jsonParams.put("app_name", DeviceInfo.getAppName(context));
			jsonParams.put("app_version", DeviceInfo.getAppVersionName(context));
			jsonParams.put("device_brand", DeviceInfo.getBrand());
			jsonParams.put("device_type", DeviceInfo.getDeviceModel());
			jsonParams.put("device_imei", DeviceInfo.getDeviceId(context));
			jsonParams.put("device_resolution", DeviceInfo.getScreenResolution(context));
			jsonParams.put("action_create_time", DeviceInfo.getCurrentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonParams;
	}


}
