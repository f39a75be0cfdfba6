/*
 * Holds Meizu push registration. init() stores the app id, key and context on a lazily created
 * singleton and registers them with the Meizu PushManager. The getters return the stored values,
 * which are null until init() runs. It also keeps a MeiZuPushActivity reference that other classes
 * set and read.
 */
package com.branoro.bean;

import android.content.Context;

import com.meizu.cloud.pushsdk.PushManager;
import com.branoro.meizu.MeiZuPushActivity;

public class MeiZuPushBean {

    private static MeiZuPushBean instance = null;
    private String meizuAppId;
    private String meizuAppKey;
    private Context context;
    /**
     * Set and read from outside; nothing in this class clears it.
     */
    private MeiZuPushActivity meizuPushActivity = null;

    private MeiZuPushBean() {
    }

    public static MeiZuPushBean getInstance() {
        if (instance == null) {
            instance = new MeiZuPushBean();
        }
        return instance;
    }

    private void registerPush(Context context, String appId, String appKey) {
        this.context = context;
        this.meizuAppId = appId;
        this.meizuAppKey = appKey;
        PushManager.register(context, meizuAppId, meizuAppKey);
    }

    public static void init(Context context, String appId, String appKey) {
        getInstance().registerPush(context, appId, appKey);
    }

    public String getMeizuAppId() {
        return meizuAppId;
    }

    public String getMeizuAppKey() {
        return meizuAppKey;
    }

    public void setMeizuPushActivity(MeiZuPushActivity activity) {
        this.meizuPushActivity = activity;
    }

    public MeiZuPushActivity getMeizuPushActivity() {
        return meizuPushActivity;
    }

}
