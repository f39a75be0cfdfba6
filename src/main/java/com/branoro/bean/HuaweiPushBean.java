/*
 * Wraps the PushManager push SDK in a lazily created singleton. init requests a push token and
 * keeps the given Context. bindAccount and unbindAccount later pass that Context when setting or
 * deleting the "account" tag, so init must run before either. The singleton also holds an activity
 * reference that other code sets and reads.
 */
package com.branoro.bean;

import android.content.Context;
import android.util.Log;

import com.huawei.android.pushagent.api.PushManager;
import com.branoro.huawei.HuaweiPushActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HuaweiPushBean {
    private static HuaweiPushBean instance;
    private Context context;
    private HuaweiPushActivity pushActivity = null;

    private HuaweiPushBean() {
    }

    public static HuaweiPushBean getInstance() {
        if (null == instance) {
            instance = new HuaweiPushBean();
        }
        return instance;
    }

    public static void init(Context context){
        getInstance().requestToken(context);
    }

    private void requestToken(Context context) {
        // Kept because the tag methods receive no Context of their own.
        this.context=context;
        PushManager.requestToken(context);
        Log.i(context.getPackageName(),"try to get Token ,current packageName is "+context.getPackageName());
    }

    public void bindAccount(String account) {
        Map<String, String> tags = new HashMap<>();
        tags.put("account", account);
        PushManager.setTags(context,tags);
    }

    public void unbindAccount(String account) {
        List<String> tagKeys = new ArrayList<>();
        tagKeys.add("account");
        PushManager.deleteTags(context,tagKeys);
    }

    public void setHuaweiPushActivity(HuaweiPushActivity pushActivity) {
        this.pushActivity = pushActivity;
    }

    public HuaweiPushActivity getHuaweiPushActivity() {
        return pushActivity;
    }

}
