/*
 * Keeps the SDK's process-wide state in static fields, most of them backed by the private
 * preferences file named by PREF_NAME. attach must run first, because every preference accessor
 * uses the application context it stores; init then records the base URL and configures URL.
 * Getters return the in-memory value and fall back to the saved preference when that value is
 * empty. Network access goes through a Retrofit instance built once on first use, with
 * MapRestClient created on top of it. The class also creates download tasks that report progress
 * over EventBus, signs request parameters and checks roles.
 */
package com.branoro.map.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.filedownloader.DownloadListenerBase;
import com.branoro.filedownloader.DownloadManager2;
import com.branoro.filedownloader.http.SslClients;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.database.dao.UserDao;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.rest.ExecuteCallBack;
import com.branoro.map.sdk.rest.MapRestClient;
import com.branoro.map.sdk.rest.error.AccessTokenExpiredException;
import com.branoro.map.sdk.rest.interceptor.MamLanguageInterceptor;
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor;
import com.branoro.map.sdk.rest.result.PwdLogin;
import com.branoro.map.sdk.rest.result.Result;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MapSDK {
    /**
     * Preference keys in the PREF_NAME file; clearAuth wipes the whole file, so the base URL, app
     * access and secret key are removed along with the login data.
     */
    private static final String PREF_APP_ACCESS = "pref_app_access";
    private static final String PREF_SECRET_KEY = "pref_secret_key";
    private static final String PREF_USER_INFO = "pref_user_info";
    private static final String PREF_BASE_URL = "pref_base_url";
    private static final String PREF_UID = "pref_uid";
    private static final String PREF_ACCESS_TOKEN = "pref_access_token";
    private static final String PREF_NAME = "map_pref";

    /**
     * Holds the application context set by attach; getConfig dereferences it, so preference calls
     * made before attach throw NullPointerException.
     */
    private static Context context = null;
    private static Retrofit retrofit;
    private static MapRestClient mapRestClient;
    private static String appAccess;
    private static String secretKey;
    /**
     * Password, ssoToken, rolesTag and lastUpdateTime live only in memory and are gone when the
     * process ends.
     */
    private static String password;
    private static String uid = null;
    private static String ssoToken;
    private static String rolesTag;
    private static String accessToken;
    private static String baseAppKey = null;
    private static MapUserInfo currentUser = null;
    private static long lastUpdateTime;
    private static boolean isDebug;

    /**
     * The shorter overloads chain down to the four-argument form with isRelease true and isDebug
     * false by default.
     */
    public static void attach(Context context, String baseAppKey) {
        attach(context, baseAppKey, false);
    }

    public static void attach(Context context, String baseAppKey, boolean isDebug) {
        attach(context, baseAppKey, true, isDebug);
    }

    public static void attach(Context context, String baseAppKey, boolean isRelease, boolean isDebug) {
        // Storing the application context rather than the argument keeps a passed Activity from
        // being held by a static field; URL and DownloadManager2 below still receive the original
        // argument.
        MapSDK.context = context.getApplicationContext();
        MapSDK.baseAppKey = baseAppKey;
        MapSDK.isDebug = isDebug;
        URL.init(context, isRelease);
        DownloadManager2.init(context, isDebug);
    }

    public static Context getContext() {
        return context;
    }

    public static void init(String baseUrl) {
        MapSDK.setBaseUrl(baseUrl);
        // An empty baseUrl leaves the saved value untouched and falls back to it, so init("")
        // after an earlier init(x) configures URL with x.
        URL.initUrl(TextUtils.isEmpty(baseUrl) ? getBaseUrl() : baseUrl);
        ModuleBean.getInstance(context).unzipApp();
    }

    private static SharedPreferences getConfig(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getUid() {
        // Unlike getSecretKey, the stored value is not copied into the field, so each call reads
        // preferences until setUid runs; returns null when nothing is saved.
        return TextUtils.isEmpty(uid) ? getConfig(context).getString(PREF_UID, null) : uid;
    }

    public static void setBaseUrl(String baseUrl) {
        // Empty or null input is ignored, so a saved URL can only be removed through clearAuth.
        if (!TextUtils.isEmpty(baseUrl))
            getConfig(context).edit().putString(PREF_BASE_URL, baseUrl).apply();
    }

    public static String getBaseUrl() {
        return getConfig(context).getString(PREF_BASE_URL, "");
    }

    public static String getAppAccess() {
        return TextUtils.isEmpty(appAccess) ? getConfig(context).getString(PREF_APP_ACCESS, "") : appAccess;
    }

    public static void setAppAccess(String appAccess) {
        // The field takes even an empty value, but preferences keep the old one; since the getter
        // falls back on empty, setAppAccess("") makes getAppAccess return the previously saved
        // value.
        MapSDK.appAccess = appAccess;
        if (!TextUtils.isEmpty(appAccess))
            getConfig(context).edit().putString(PREF_APP_ACCESS, appAccess).apply();
    }

    public static String getSecretKey() {
        if (TextUtils.isEmpty(secretKey)) {
            // Cached into the field on first read, so later calls skip preferences.
            secretKey = getConfig(context).getString(PREF_SECRET_KEY, "");
        }
        return secretKey;
    }

    public static void setSecretKey(String secretKey) {
        MapSDK.secretKey = secretKey;
        if (!TextUtils.isEmpty(secretKey))
            getConfig(context).edit().putString(PREF_SECRET_KEY, secretKey).apply();
    }

    public static String getBaseAppKey() {
        return baseAppKey;
    }

    public static void setCurrentUser(MapUserInfo currentUser) {
        // A null user writes nothing, so the saved JSON survives and getCurrentUser would reload
        // it; clearAuth clears the preferences for that reason.
        if (currentUser != null)
            getConfig(context).edit().putString(PREF_USER_INFO, new Gson().toJson(currentUser)).apply();
        MapSDK.currentUser = currentUser;
    }

    public static MapUserInfo getCurrentUser() {
        // Lazily deserialized from the saved Gson JSON the first time the in-memory user is
        // missing.
        if (MapSDK.currentUser == null) {
            String json = getConfig(context).getString(PREF_USER_INFO, null);
            if (!TextUtils.isEmpty(json))
                MapSDK.currentUser = new Gson().fromJson(json, MapUserInfo.class);
        }
        return MapSDK.currentUser;
    }

    public static String getPassword() {
        return password;
    }

    /**
     * The login password as AlgorithmUtil.MdCipher cipher text; every reader decrypts it.
     */
    public static void setPassword(String password) {
        MapSDK.password = password;
    }

    public static void setLastUpdateTime(long lastUpdateTime) {
        MapSDK.lastUpdateTime = lastUpdateTime;
    }

    public static long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public static boolean isLogin() {
        // A user counts as logged in when one is held in memory or saved as JSON in preferences.
        return getCurrentUser() != null;
    }

    public static void setSsoToken(String ssoToken) {
        MapSDK.ssoToken = ssoToken;
    }

    public static void setUid(String uid) {
        // The in-memory uid is set only here, and only for a non-empty value.
        if (!TextUtils.isEmpty(uid)) {
            MapSDK.uid = uid;
            getConfig(context).edit().putString(PREF_UID, MapSDK.uid).apply();
        }
    }

    public static void setRolesTag(String rolesTag) {
        MapSDK.rolesTag = rolesTag;
    }

    public static String getRolesTag() {
        return rolesTag;
    }

    public static boolean hasRole(@NonNull String role) {
        boolean result = false;
        try {
            // rolesTag must be a JSON array string: for ["admin","user"], hasRole("user") returns
            // true. A null or malformed tag throws here, is logged, and the method returns false.
            JSONArray rolesArray = new JSONArray(getRolesTag());
            for (int i = 0; i < rolesArray.length(); i++) {
                if (TextUtils.equals(rolesArray.optString(i), role)) {
                    result = true;
                    break;
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return result;
    }

    @Deprecated
    public static String getSsoToken() {
        return ssoToken;
    }

    public static String getAccessToken() {
        if (TextUtils.isEmpty(accessToken))
            accessToken = getConfig(context).getString(PREF_ACCESS_TOKEN, "");
        return accessToken;
    }

    public static void setAccessToken(String accessToken) {
        MapSDK.accessToken = accessToken;
        // Same fallback as app access: an empty token clears the field, so the getter reloads the
        // saved token.
        if (!TextUtils.isEmpty(accessToken))
            getConfig(context).edit().putString(PREF_ACCESS_TOKEN, accessToken).apply();
    }

    /**
     * 清除身份验证信息
     */
    public static void clearAuth() {
        // The user field is nulled first and the preferences cleared after, so getCurrentUser
        // finds nothing to reload; secretKey, appAccess and rolesTag fields remain in memory.
        setCurrentUser(null);
        password = null;
        uid = null;
        ssoToken = null;
        accessToken = null;
        getConfig(context).edit().clear().apply();
    }

    public static void setBaseAppKey(String baseAppKey) {
        MapSDK.baseAppKey = baseAppKey;
    }

    public static void login(Context context, String account, String pwd) {
        ModuleBean.getInstance(context).pwdLogin(account, pwd);
    }

    public static Retrofit provideRetrofit(Context context) {
        // Built once; later changes to isDebug or the base URL do not affect it. If building
        // throws, the trace is printed, null is returned, and the next call tries again.
        if (retrofit == null) {
            try {
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();

                httpLoggingInterceptor.setLevel(isDebug ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
                // Logging is an application interceptor; the network interceptors run in the order
                // added: MapRestInterceptor, Stetho in debug, then MamLanguageInterceptor.
                OkHttpClient.Builder okHttpClientBuilder = SslClients.createTrustedClientBuilder(context);
                okHttpClientBuilder.addNetworkInterceptor(new MapRestInterceptor());
                if (isDebug)
                    okHttpClientBuilder.addNetworkInterceptor(new StethoInterceptor());
                okHttpClientBuilder
                        .addInterceptor(httpLoggingInterceptor)
                        .addNetworkInterceptor(new MamLanguageInterceptor());
                OkHttpClient okHttpClient = okHttpClientBuilder.build();
                // URL.ROOT_URL wins when set, otherwise the saved base URL is used.
                String baseUrl = TextUtils.isEmpty(URL.ROOT_URL) ? MapSDK.getBaseUrl() : URL.ROOT_URL;
                retrofit = new Retrofit.Builder()
                        .client(okHttpClient)
                        .baseUrl(baseUrl)
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return retrofit;
    }

    public static MapRestClient provideMapRestClient(Context context) {
        // Created once from the shared Retrofit and reused for every later call.
        if (mapRestClient == null)
            mapRestClient = MapSDK.provideRetrofit(context).create(MapRestClient.class);
        return mapRestClient;
    }

    public static BaseDownloadTask getUpdateAppTask(String url, String dir, String filename) {

        // Target path is dir, separator and filename joined, e.g. "/sdcard/app" and "new.apk" give
        // "/sdcard/app/new.apk"; setSyncCallback(true) makes FileDownloader deliver these
        // callbacks on its own thread rather than the main thread.
        return DownloadManager2.getInstance()
                .createTask(url, TextUtils.concat(dir, File.separator, filename).toString(),
                        new DownloadListenerBase() {
                            @Override
                            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                super.progress(task, soFarBytes, totalBytes);
                                // Percent is computed in long so large files don't overflow int:
                                // 150,000,000 of 300,000,000 bytes gives 15,000,000,000 /
                                // 300,000,000 = 50.
                                EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent((int) (soFarBytes * 100L / totalBytes), task.getTargetFilePath()));
                            }

                            @Override
                            protected void completed(BaseDownloadTask task) {
                                super.completed(task);
                                // Integer.MAX_VALUE in the progress slot signals completion to
                                // subscribers.
                                EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent(Integer.MAX_VALUE, task.getTargetFilePath()));
                            }

                            @Override
                            public void error(BaseDownloadTask task, Throwable e) {
                                // Integer.MIN_VALUE signals failure; this event carries no file
                                // path.
                                EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent(Integer.MIN_VALUE));
                            }
                        })
                .setSyncCallback(true);
    }

    public static MapUserInfo getLastUser() {
        MapUserInfo userInfo = null;
        try {
            // A SQLException is logged and null returned, the same result as having no stored
            // user.
            userInfo = UserDao.getInstance(context).getLastLoginUser();
        } catch (SQLException e) {
            MLog.e(e);
        }
        return userInfo;
    }

    /**
     * Joins key=value& for each non-null, non-empty value in the map's iteration order, appends
     * the fixed key pair and MD5s the string; {a=1, b="", c=2} becomes "a=1&c=2&key=…". Callers
     * need a map with a stable order for the signature to be reproducible.
     */
    public static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
            sb.append("&");
        }
        sb.append("key=SIGN_KEY_PLACEHOLDER");
        return AlgorithmUtil.MD5.toMD5(sb.toString());
    }

    @WorkerThread
    @Deprecated
    public static void compact(final ExecuteCallBack execute) {
        try {
            // Runs the callback synchronously on the calling thread; only
            // AccessTokenExpiredException triggers the re-login path below.
            execute.doExecute();
        } catch (AccessTokenExpiredException e) {
            // token expired: log in again, then retry the callback
            ModuleBean.getInstance(context).getAutoLoginObservable()
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<Result<PwdLogin>>() {
                        @Override
                        public void accept(Result<PwdLogin> pwdLoginResult) throws Exception {
                            // The retry runs on an io thread after compact has already returned;
                            // if it throws, including another expiry, the error goes to the
                            // logging consumer and is not retried again.
                            execute.doExecute();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            MLog.e(throwable);
                        }
                    });
        }
    }

    public static void getUserInfo(){
        // Delegates to ModuleBean using the context stored by attach.
        ModuleBean.getInstance(context).getUserInfo();
    }

    public static void pauseDownloadTask(){
        DownloadManager2.getInstance().pauseAll();
    }

    public static void resumeDownloadTask(){
        DownloadManager2.getInstance().restorePausedTasks();
    }

    public static void clearDownloadTask(){
        DownloadManager2.getInstance().clearTasks();
    }

    public static boolean hasDownloadTask(){
        // True while any download is queued or paused.
        return DownloadManager2.getInstance().hasQueuedTasks()||DownloadManager2.getInstance().hasPausedTasks();
    }

    public static Locale getLocale(){
        // Reads the locale from the application context's current resource configuration, so it
        // follows configuration changes.
        return context.getResources().getConfiguration().locale;
    }

    public static boolean isDebug() {
        return isDebug;
    }
}
