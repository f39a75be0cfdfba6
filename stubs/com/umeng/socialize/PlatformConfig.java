// Stand-in for the Umeng social share SDK: keeps the WeChat and QQ app credentials (no vendor
// service is reached from here).
package com.umeng.socialize;

public class PlatformConfig {

    static String weixinAppId;
    static String qqAppId;

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
    }

    public static void setQQZone(String appId, String appKey) {
        qqAppId = appId;
    }
}
