/*
 * Names the private shared-preferences file and its keys; SignedRestManager stores the time of its
 * last nonce refresh under one of them.
 */
package com.branoro.luckymoney;

public class PrefKeys{
  
  public static final String PREF_NAME = "lucky_money_pref";
  public static final String PREF_BASE_URL = "pref_base_url";
  public static final String PREF_BASE_APP_KEY = "pref_base_app_key";
  public static final String PREF_LAST_UPDATE_NONCE = "sys_last_update_nonce";
}
