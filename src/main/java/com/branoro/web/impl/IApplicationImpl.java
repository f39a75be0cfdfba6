/*
 * Serves the IApplication binder interface by answering each call from the app-wide singletons
 * CommonApplication, MapSDK, ConfigBean, PluginBean, LocaleHelper and URL. The class itself holds
 * no state. It reports login state, the current user, app metadata and download URLs to the
 * caller. It also performs logout, which opens the login screen and unbinds push, and posts an
 * update event onto this process's EventBus.
 */
package com.branoro.web.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.text.TextUtils;

import com.branoro.IApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.LoginBean;
import com.branoro.bean.McPushBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.util.LocaleHelper;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.im.sdk.MIMClient;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.map.sdk.event.UpdateAppEvent;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.model.VersionInfo;
import com.branoro.model.OrganizationUser;

import org.greenrobot.eventbus.EventBus;

public class IApplicationImpl extends IApplication.Stub {


    @Override
    public String getLastUid() throws RemoteException {
        return CommonApplication.getApp().getLastUid();
    }

    @Override
    public String getAccessToken() throws RemoteException {
        return MapSDK.getAccessToken();
    }

    @Override
    public String getLanguage() throws RemoteException {
        return LocaleHelper.getLanguage(CommonApplication.getAppContext());
    }

    @Override
    public void logout() throws RemoteException {
        // Opening the login screen and unbinding push run only inside onSuccess. Nothing happens
        // on other outcomes, and this method does not wait for the result.
        LoginBean.getInstance().doLogout(new LoginBean.LogoutListener() {
            @Override
            public void onSuccess() {
                Intent intent1 = new Intent();
                // Blank user and password extras are passed so the login screen opens without
                // credentials.
                intent1.putExtra("user","");
                intent1.putExtra("password", "");
                // The activity is addressed by class name and started from the application
                // context, not from an Activity.
                intent1.setComponent(new ComponentName(CommonApplication.getAppContext() , "com.branoro.activity.LoginActivity"));
                // NEW_TASK is required to start an activity from a non-Activity context. Combined
                // with CLEAR_TASK, it removes the existing task so the login screen stands alone.
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                CommonApplication.getApp().startActivity(intent1);
                try {
                    // Push unbinding uses the last stored login name and is skipped when that name
                    // is empty. Any exception is printed, so it cannot escape the listener after
                    // the login screen has started.
                    String loginName = ConfigBean.getInstance().get("sys_last_login_page_username");
                    if (!TextUtils.isEmpty(loginName)) {
                        McPushBean.builder().unbindAccount(loginName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void doWebFinish() throws RemoteException {

    }

    @Override
    public String getAppkey() throws RemoteException {
        return CommonApplication.getApp().getBaseAppKey();
    }

    /**
     * 获取联系人扩展
     */
    @Override
    public String getOrgUserExtras(MapUserInfo mapUserInfo) throws RemoteException {
        OrganizationUser orgUser;
        // The first call looks up the OrganizationUser by uid and app key and stores it in
        // mapUserInfo.arg. Later calls with the same object reuse it through a cast, so arg must
        // hold an OrganizationUser.
        if (mapUserInfo.arg == null) {
            orgUser = OrganizationUserDao.getInstance().queryForId(mapUserInfo.getUid(), MIMClient.getAppKey());
            mapUserInfo.arg = orgUser;
        } else {
            orgUser = (OrganizationUser) mapUserInfo.arg;
        }
        // When no record was found, the result is an empty string rather than null.
        return orgUser != null ? orgUser.getExtras() : "";
    }

    /**
     * 判断是否登录
     */
    @Override
    public boolean isMapLogin() throws RemoteException {
        return MapSDK.isLogin();
    }

    /**
     * 获取地图当前用户信息
     */
    @Override
    public MapUserInfo getMapCurrentUser() throws RemoteException {
        return MapSDK.getCurrentUser();
    }

    @Override
    public VersionInfo getVersionInfo() throws RemoteException {
        return PluginBean.getInstance(CommonApplication.getApp()).getNewVersionInfo();
    }

    @Override
    public String getMapUid() throws RemoteException {
        return MapSDK.getUid();
    }

    @Override
    public String getUserPassword() throws RemoteException {
        return ConfigBean.getInstance().get("user_password");
    }

    @Override
    public String getAppName() throws RemoteException {
        // The empty default is what gets returned if the package lookup throws
        // NameNotFoundException.
        String appName = "";
        try {
            Context app = CommonApplication.getApp();
            PackageManager pm = app.getPackageManager();
            // The label comes from this app's own package info, resolved through the
            // PackageManager.
            appName = pm.getPackageInfo(
                    app.getPackageName(), 0).applicationInfo.loadLabel(pm)
                    .toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    @Override
    public String getAppVersion() throws RemoteException {
        return URL.APP_VERSION;
    }

    @Override
    public int getAppBuild() throws RemoteException {
        return URL.APP_BUILD;
    }

    /**
     * 获取下载地址
     */
    @Override
    public String getDownloadUrl(String path) throws RemoteException {
        return URL.getDownloadUrl(path);
    }

    @Override
    public void postUpdateAppEvent() throws RemoteException {

        // Subscribers in this process receive the event. With EventBus's default posting mode,
        // they run on the binder thread that made this call.
        EventBus.getDefault().post(new UpdateAppEvent());
    }

    @Override
    public void restartMainProgressWebService() throws RemoteException {
        // This only writes a debug log line.
        MLog.d("IApplicationImpl restartMainProgressWebService");
    }
}
