/*
 * Runs a Retrofit call synchronously and turns failed results into user feedback. On codes 60004
 * or 70008 it refreshes the session with an auto-login and replays the call once. For other
 * failures it shows the server's message, or a message looked up by code in the HttpMessage
 * properties, as a Toast. Toasts go through a main-looper Handler because checkResult runs on
 * whatever thread calls it.
 */
package com.branoro.map.sdk.rest.error;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.branoro.common.sdk.log.MLog;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.database.dao.UserDao;
import com.branoro.map.sdk.event.RequestLoginEvent;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.rest.result.PwdLogin;
import com.branoro.map.sdk.rest.result.Result;
import com.branoro.map.sdk.util.http.HttpMessage;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class MapRestErrorHandler {

    Context mContext;
    private Handler handler;


    private MapRestErrorHandler(Context context) {
        mContext = context;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Not a singleton: every call builds a new instance bound to the given Context.
     */
    public static MapRestErrorHandler getInstance(Context context) {
        return new MapRestErrorHandler(context);
    }

    /**
     * Blocks the calling thread on call.execute() and, during re-login, on blockingFirst(); the
     * caller must pass a Call that has not been executed. Returns the parsed body, which is null
     * when Retrofit produced none.
     */
    public <T extends Result> T checkResult(Call<T> call, boolean retry) throws IOException {
        Response<T> response = call.execute();
        Result result = response.body();
        if (result != null) {
            if (!result.isSuccess()) {
                switch (result.getCode()) {
                    // 登录凭证失效，尝试自动登录后重试
                    case 60004:
                    // The nested checkResult call passes retry=false, so a re-login is tried at
                    // most once per request.
                    case 70008:
                        // With retry false, these codes fall through to the default branch and are
                        // reported like any other failure.
                        if (retry) {
                            if (TextUtils.isEmpty(MapSDK.getSecretKey())) {
                                MLog.e(HttpMessage.getInstance(mContext).getHttpProperties().getString(String.valueOf(result.getCode()), "") + " AutoLogin secretKey can not be empty!");
                                EventBus.getDefault().post(new RequestLoginEvent());
                            }
                            // A successful auto-login updates the SDK's current user, roles, token
                            // and timestamps and stores the user before the call is replayed.
                            Result<PwdLogin> loginResult = ModuleBean.getInstance(mContext).getAutoLoginObservable().blockingFirst();
                            if (loginResult != null && loginResult.isSuccess()) {
                                try {
                                    MapUserInfo user = loginResult.getData().getUserInfo();
                                    MapSDK.setCurrentUser(user);
                                    MapSDK.setRolesTag(loginResult.getData().getPrivileges().toString());
                                    MapSDK.setAccessToken(loginResult.getData().getAccessToken());
                                    MapSDK.setLastUpdateTime(System.currentTimeMillis());
                                    user.setLastLoginTime(System.currentTimeMillis());
                                    UserDao.getInstance(mContext).createOrUpdate(user);
                                    // A Retrofit Call can be executed only once, so a clone is
                                    // sent for the replay.
                                    return checkResult(call.clone(), false);
                                } catch (SQLException e) {
                                    MLog.e(e);
                                    // If saving the user fails, the original failed result is
                                    // returned without a replay.
                                    return (T) result;
                                }
                            } else {
                                // A failed or null auto-login posts a login request and returns
                                // the original result without showing a toast.
                                EventBus.getDefault().post(new RequestLoginEvent());
                                return (T) result;
                            }
                        }

                    default:
                        break;
                }
                // For example, code 60004 with an empty msg looks up the property key "60004"; a
                // missing key yields an empty string, which showToast ignores.
                if (TextUtils.isEmpty(result.getMsg()))
                    showToast(HttpMessage.getInstance(mContext).getHttpProperties().getString(String.valueOf(result.getCode()), ""));
                else
                    showToast(result.getMsg());
            }
            return (T) result;
        } else {
            // For example, a 500 response with no parsed body shows "HTTP 500 ERROR" and returns
            // null.
            showToast(String.format(Locale.getDefault(), "HTTP %d ERROR", response.code()));
            return (T) result;
        }
    }

    public <T extends Result> T checkResult(Call<T> call) throws IOException {
        return checkResult(call, true);
    }

    /**
     * Drops empty messages and builds the Toast with the application context on the main thread.
     */
    private void showToast(final String msg) {
        if (!TextUtils.isEmpty(msg)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
