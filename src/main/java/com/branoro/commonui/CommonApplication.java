/*
 * Abstract application base that each app subclasses: on creation it publishes itself through a
 * static reference and attaches AppManager, so activity tracking starts together with the process.
 * It holds the app's text at a font scale of 1 by resetting the resource configuration whenever
 * getResources sees a different scale, so the system font size setting does not enlarge app text.
 * The abstract methods are hooks the subclass must supply, covering user data, image loading, UI
 * and background scheduling, locking and error reporting. A few plain fields for call state and
 * phone numbers are stored here for other code to set and read.
 */
package com.branoro.commonui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.branoro.commonui.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：应用程序基类
 * <p/>
 * 每一个应用均继承此类,实现规范化接口.
 */

public abstract class CommonApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate, so getAppContext and getApp return null for any caller that runs
     * before the application is created.
     */
    protected static CommonApplication appContext = null;
    /**
     * Starts at 0 and changes only through setCallState; no meaning for the values is defined in
     * this class.
     */
    int callState = 0;
    ArrayList<String> phoneList;
    String phone;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before AppManager.attach so the static accessor already works when the first
        // activity is created.
        appContext = this;
        /* register {@link Activity} lifecycle callbacks */
        AppManager.attach(this);
    }


    @Override
    public void onConfigurationChanged(Configuration config) {
        // Calling getResources here runs the font scale reset below before the superclass handles
        // the new configuration.
        if (config.fontScale != 1) {//非默认值
            getResources();
        }
        super.onConfigurationChanged(config);
    }


    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // With the system font at 1.3, fontScale 1.3 differs from 1, so a fresh default
        // Configuration with fontScale 1.0 is applied; the next call sees 1 and skips the update.
        // setToDefaults also resets every other field of that new Configuration, not only
        // fontScale.
        if (resources.getConfiguration().fontScale != 1) {//非默认值
            Configuration configuration = new Configuration();
            configuration.setToDefaults();//设置默认
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    /**
     * Both accessors return the same instance set in onCreate.
     */
    public static CommonApplication getAppContext() {
        return appContext;
    }

    public static CommonApplication getApp() {
        return appContext;
    }


    /*************************** 扩展方法 **********************************/
    public abstract String getBaseAppKey();//获取appKey。

    /**
     * Lock state lives in the subclass; isLock and setLock are the read and write pair for it.
     */
    public abstract boolean isLock();//获取锁状态

    public abstract void setLock(boolean val);

    public abstract String getServerPackageName();

    public abstract String getNickName(String uid);

    public abstract String getNickName(String uid, String appkey);

    public abstract String getLastName();

    public abstract String getLastUid();

    public abstract String getLanguage();

    public abstract String getAccessToken();

    public abstract UserInfo getMcUser();

    public abstract List<String> getGroupMembers(String conversationId);//获取群成员

    public abstract UserInfo getUserByUid(String uid);

    public abstract List<UserInfo> getMembersById(String id);

    public abstract void glidePause();

    public abstract void glideResume();

    /**
     * Builds a JSONObject from string pairs; how keys are mapped is decided by the subclass.
     */
    public abstract JSONObject createH5Extra(Map<String, String> map);

    public abstract int getServiceRecMode(int val);

    public abstract Object regLinkBean(FragmentActivity activity);

    public abstract void unRegLinkBean(Object linkBean);

    /**
     * Scheduling is delegated to the subclass; cancelRunOnUIThread takes the same Runnable that
     * was posted.
     */
    public abstract void runOnUIThread(Runnable runnable);

    public abstract void runOnUIThread(Runnable runnable, long delay);

    public abstract void cancelRunOnUIThread(Runnable runnable);

    public abstract void doInBackground(Runnable runnable);

    public abstract void doInBackground(Runnable runnable, long delay);

    public abstract boolean isLogin();

    public abstract void reportError(Exception e);

    public abstract void loadHeadImage(ImageView imageView, String uid, String url);

    /**
     * 加载网络图片。
     */
    public abstract void loadUrlImage(ImageView imageView, String url, int placeholderResId);

    public abstract void clearData();

    /**
     * Resolves a string resource by its resource name inside this app's own package; an unknown
     * name makes getIdentifier return 0, and getString(0) then throws Resources.NotFoundException.
     */
    public String getStringByName(String name) {
        return getString(getResources().getIdentifier(name, "string",
                getPackageName()));
    }


    public int getCallState() {
        return callState;
    }

    /**
     * The stored value is taken as given; no range is checked.
     */
    public void setCallState(int callState) {
        this.callState = callState;
    }

    public ArrayList<String> getPhoneList() {
        return phoneList;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list are seen
     * through getPhoneList.
     */
    public void setPhoneList(ArrayList<String> phoneList) {
        this.phoneList = phoneList;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

}
