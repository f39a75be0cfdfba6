/*
 * Thin wrapper over the private SharedPreferences file "service_config" and the keys named here.
 * Writes use apply, so the value is visible in memory at once and reaches disk asynchronously;
 * reads return null or false for missing keys.
 */
package com.branoro.serviceno.util;

import android.content.Context;

public class ServiceConfig {
	public static final String PREFS_NAME = "service_config";
	/**
	 * 用户服务接收开关
	 */
	public static final String KEY_USER_SERVICE_RECEIVE = "user_service_receive";
	/**
	 * 系统域名
	 */
	public static final String KEY_SYS_DOMAIN = "sys_domain";

	private Context context;

	public ServiceConfig(Context context) {
		this.context = context;
	}

	public void putString(String key, String value) {

		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.edit()
				.putString(key, value)
				.apply();
	}

	public void putBoolean(String key, boolean value) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.edit()
				.putBoolean(key, value)
				.apply();
	}

	public String getString(String key) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	public boolean getBoolean(String key) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
	}
}
