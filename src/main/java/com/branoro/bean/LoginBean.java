/*
 * Drives login and logout for the messaging client through a lazily created singleton. doLogin
 * connects on a background LoginThread, using options built from string resources and any saved
 * access token. doRestart repeats that with the last saved uid and password, and doLoginDelay
 * schedules it. Both logout methods run cleanup on a LogoutThread, then disconnect and report to
 * the listener on the UI thread.
 */
package com.branoro.bean;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.commonui.CommonApplication;
import com.branoro.database.McDatabaseHelper;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.MIMSdkOption;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.utils.SyncUtil;

public class LoginBean {
    private static LoginBean instance;

    private LoginBean() {
    }

    public static LoginBean getInstance() {
        if (null == instance) {
            synchronized (LoginBean.class) {
                if (null == instance) {
                    instance = new LoginBean();
                }
            }
        }
        return instance;
    }

    /**
     * Posts doRestart to the UI thread after 1000 ms; doRestart only starts the login thread, so
     * connecting still happens off the UI thread.
     */
    public void doLoginDelay() {
        CommonApplication.getAppContext().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                doRestart();
            }
        }, 1000L);
    }

    /**
     * Returns at once. Any exception, including one from buildSdkOption, is only logged, so the
     * caller gets no failure signal.
     */
    public void doLogin(final String uid, final String pwd) {
        Thread login_thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SessionBean.getInstance();
                    MapSDK.setUid(uid);
                    MIMSdkOption sdkOption = buildSdkOption(uid, pwd);
                    MIMClient.connect(sdkOption);
                } catch (Exception e) {
                    MLog.e(e.getMessage());
                }

            }
        });
        login_thread.setName("LoginThread");
        login_thread.start();
    }

    private MIMSdkOption buildSdkOption(String uid, String pwd) {
        Context context=CommonApplication.getAppContext();
        String pkgName=context.getPackageName();
        Resources res = context.getResources();
        MIMSdkOption sdkOption = new MIMSdkOption();
        sdkOption.username = uid;
        sdkOption.password = pwd;
        // Server and port are string resources looked up by name at runtime. A non-numeric port
        // makes parseInt throw, which doLogin logs.
        sdkOption.port = Integer.parseInt(context.getString(res.getIdentifier("base_im_port", "string", pkgName)));
        sdkOption.server = context.getString(res.getIdentifier("base_im_url", "string", pkgName));
        String accessToken = ConfigBean.getInstance().get("user_accesstoken");
        // Only a non-empty saved token is set; otherwise the option keeps its default.
        if (!TextUtils.isEmpty(accessToken)) {
            sdkOption.accessToken = accessToken;
        }
        return sdkOption;
    }

    public void doLogoutImmediately(LogoutListener logoutListener) {
        clearSessionAndLogout(logoutListener, true);
    }

    public void doLogout(LogoutListener logoutListener) {
        clearSessionAndLogout(logoutListener, false);
    }

    /**
     * The steps run in order, and one that throws skips the rest, yet the finally block still
     * disconnects and notifies the listener. isForce is true only from doLogoutImmediately and
     * adds clearing of application data.
     */
    private void clearSessionAndLogout(final LogoutListener logoutListener, final boolean isForce) {
        Thread logout_thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    McDatabaseHelper.clear();
                    if (isForce) {
                        CommonApplication.getAppContext().clearData();
                    }
                    ServiceBean.doLogout();
                    ModuleBean.getInstance(CommonApplication.getAppContext()).logout(null);
                    SyncUtil.removeSyncAccount(CommonApplication.getAppContext());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    MIMClient.disconnect();
                    notifyLogoutListener(logoutListener);
                }
            }
        });
        logout_thread.setName("LogoutThread");
        logout_thread.start();
    }

    private void notifyLogoutListener(final LogoutListener logoutListener){
        CommonApplication.getAppContext().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // A null listener is allowed and simply gets no call.
                if (logoutListener != null) {
                    logoutListener.onSuccess();
                }
            }
        });
    }

    public interface LogoutListener {
        void onSuccess();
    }

    public void doRestart() {
        // The saved password goes through decryptString. Login is attempted only when both values
        // are non-empty; otherwise nothing happens.
        String last_login_uid = ConfigBean.getInstance().get("sys_last_login_uid");
        String last_login_pwd = AlgorithmUtil.MdCipher.decryptString(ConfigBean.getInstance().get("user_password"));
        if (!TextUtils.isEmpty(last_login_uid) && !TextUtils.isEmpty(last_login_pwd)) {
            doLogin(last_login_uid, last_login_pwd);
        }
    }
}
