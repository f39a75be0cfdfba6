/*
 * Static coordinator for the IM connection. init() stores the Context, app key and preferences and
 * starts PushService; connect() then copies the caller's options and runs one connect attempt
 * through IMSocketClient on a freshly built thread pool. Shared static state ties the flow
 * together: setState() records auth results, heartbeat timestamps and the failure counter, and
 * connect() and reconnect() read that state to decide whether a new attempt is allowed.
 * disconnect() wipes the session data and then calls release(), which tears down the socket, the
 * file clients and the pool. init() must run before any method that touches the Context or the
 * preferences.
 */
package com.branoro.im.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.util.PreferenceCleaner;
import com.branoro.im.sdk.util.PackageInfoUtils;
import com.branoro.im.sdk.util.CryptoUtils;
import com.branoro.im.sdk.database.IMSQLiteOpenHelper;
import com.branoro.im.sdk.decorate.IMOptionCallBack;
import com.branoro.im.sdk.exception.FileSocketException;
import com.branoro.im.sdk.manager.CallbackManager;
import com.branoro.im.sdk.manager.ChatManager;
import com.branoro.im.sdk.manager.EventManager;
import com.branoro.im.sdk.manager.SettingManager;
import com.branoro.im.sdk.manager.TidManager;
import com.branoro.im.sdk.manager.ManagerRegistry;
import com.branoro.im.sdk.model.IMCommand;
import com.branoro.im.sdk.model.IMUserInfo;
import com.branoro.im.sdk.model.ServerInfo;
import com.branoro.im.sdk.network.IMSocketClient;
import com.branoro.im.sdk.network.file.FileSocketClient;
import com.branoro.im.sdk.network.file.FileSocketClientRec;
import com.branoro.im.sdk.service.PushService;
import com.branoro.im.sdk.type.AuthType;

import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class MIMClient {

    /**
     * Twelve hours in milliseconds (12*60*60*1000 = 43,200,000). A saved login younger than this
     * lets connect() reuse cached servers instead of discarding the access token.
     */
    private static final long loginValidMillis = 12 * 60 * 60 * 1000;//半天
    /**
     * Guards initExecutor() so two threads cannot each build a pool.
     */
    private static final Object initLock = new Object();
    private static String appKey;
    private static String packageName;
    /**
     * connect() sets this just before queueing its task, and the task clears it when it ends, so
     * overlapping connect() calls return early.
     */
    private static AtomicBoolean connecting;//连接成功/失败标识
    private static Context context;
    private static SharedPreferences preferences;
    private static MIMClient instance;
    private static IMUserInfo imUserInfo;
    private static MIMSdkOption sdkOption;
    private static ServerInfo serverInfo;
    private static AtomicBoolean loggedIn;//是否已登录
    /**
     * Incremented on each CONNECT_FAILED state; zeroed by the other states listed in setState()
     * and by disconnect().
     */
    private static AtomicInteger connectFailedCount;//连接失败次数
    /**
     * Zero means no heartbeat since the last state change, because setState() resets it on every
     * call.
     */
    private static long lastHeartBeatTime;//心跳最后有效时间
    /**
     * Gap in milliseconds between the two most recent updateHeartBeatTime() calls; zero until a
     * second call arrives.
     */
    private static int heartBeatInterval;//心跳时间间隔
    private static String currentUsername;//im 用户名
    private static IMSocketClient networkClient;
    public static IMOptionCallBack imOptionCallBack;
    private static IMCommand imCommand;
    private static ThreadFactory threadFactory;
    private static ExecutorService executor;
    private static Handler handler;
    private static AuthType state;
    private static boolean debug;
    private static String sidDelimiter;

    static {
        state = AuthType.UNKNOWN;
        connecting = new AtomicBoolean(false);
        loggedIn = new AtomicBoolean(false);
        connectFailedCount = new AtomicInteger(0);
        lastHeartBeatTime = 0;
        heartBeatInterval = 0;
        debug = true;
        threadFactory = Executors.defaultThreadFactory();
        // Building the singleton here runs the private constructor at class load, so imCommand and
        // networkClient exist before any static method uses them.
        getInstance();
    }

    private MIMClient() {

        imCommand = new IMCommand();
        networkClient = new IMSocketClient();
        // Registering the socket client lets other code fetch it through
        // getManager(IMSocketClient.class).
        ManagerRegistry.register(IMSocketClient.class.getName(), networkClient);
    }

    public static MIMClient getInstance() {
        if (null == instance) {
            instance = new MIMClient();
        }
        return instance;
    }

    /**
     * 初始化所有依赖组件，开启Push服务
     */
    public static void init(Context context, String appKey, String sidDelimiter, boolean debug, IMOptionCallBack imOptionCallBack) {
        MIMClient.context = context;
        MIMClient.appKey = appKey;
        MIMClient.sidDelimiter = sidDelimiter;
        MIMClient.debug = debug;
        packageName = context.getPackageName();
        MIMClient.imOptionCallBack = imOptionCallBack;

        // Preferences are keyed by the package name and hold the last username that getUsername()
        // falls back to.
        preferences = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);

        // Fills MIMSdkOption.defRecFileDir with the download cache path.
        MIMSdkOption.initPath(context);

        startPushService();

        PreferenceCleaner.clearPreferences();

        // Handler bound to the main looper, exposed through getHandler() for posting work to the
        // UI thread.
        handler = new Handler(context.getMainLooper());
    }

    /**
     * 调用此方法真正开始连接或登录系统
     */
    public static void connect(final MIMSdkOption option) {

        // The stored copy is what reconnect() later reuses, and cloning keeps later changes to the
        // caller's object out of it. A null option makes deepClone throw; that is caught here, and
        // the guard below then returns.
        try {
            //如果之前传入的参数有更新 那么更新之前保存的传入参数
            if (sdkOption == null || !sdkOption.equals(option)) {
                sdkOption = option.deepClone();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!PackageInfoUtils.isNetworkAvailable()) {
            // Posting only when the state changes keeps repeated connect() calls while offline
            // from firing the same event again.
            if (getState() != AuthType.NETWORK_ERROR) {
                getManager(EventManager.class).postAuthConnectEvent(AuthType.NETWORK_ERROR);
            }
            return;
        }

        // Skips the attempt when one is already queued or running, the socket is up, no options
        // were given, or the heartbeat is still fresh according to isHeartBeatAlive().
        if (connecting.get() || networkClient.isConnected() || option == null || isHeartBeatAlive()) {
            MLog.e("MIMClient is running : %s", state != null ? state.name() : " AuthType is null");
            return;
        }

        // Set before queueing, so a second connect() in the meantime returns early. The task later
        // sets it back to false after the connect attempt, or on an exception.
        connecting.set(true);

        // shutdownNow() interrupts any task still running on the old pool before a new pool takes
        // this attempt.
        shutdownExecutor();
        initExecutor();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Works on its own copy, so the switch to a cached server below never changes
                    // the caller's option or the stored sdkOption.
                    MIMSdkOption sdkOption_clone = option.deepClone();

                    if (TextUtils.isEmpty(currentUsername) || !TextUtils.equals(currentUsername, sdkOption_clone.username)) {
                        currentUsername = sdkOption_clone.username;
                    }

                    //上次登录的时间 其实就是通道的连接时间
                    String lastLoginTime = getManager(SettingManager.class).getLocal("last_login_time");
                    //未超过半天时间 不需要重新获取鉴权 重连

                    if (!TextUtils.isEmpty(lastLoginTime) && !TextUtils.isEmpty(sdkOption_clone.accessToken)
                            && (loggedIn.get() || TextUtils.isEmpty(sdkOption_clone.accessToken))
                            && System.currentTimeMillis() - Long.valueOf(lastLoginTime) <= loginValidMillis) {
                        // This branch needs a saved login time, a non-empty token, loggedIn true
                        // and a login no older than loginValidMillis. Because the token is
                        // non-empty, the middle clause reduces to loggedIn. A saved time that is
                        // not a number throws and ends the attempt through the catch below.
                        String serversStr = getManager(SettingManager.class).getLocal("servers");
                        if (!TextUtils.isEmpty(serversStr)) {
                            ServerInfo serverInfo = new Gson().fromJson(serversStr, ServerInfo.class);
                            if (null != serverInfo) {
                                ServerInfo.ServerEntity[] servers = serverInfo.getImServers();
                                if (null != servers && servers.length > 0) {
                                    //随机选择一个ip地址进行重连
                                    ServerInfo.ServerEntity server = servers[(int) (Math.random() * servers.length)];
                                    // Math.random() is in [0,1), so with 3 entries a draw of 0.7
                                    // gives index 2. The pick replaces server and port only if it
                                    // has an IP and a non-zero port; otherwise the caller's
                                    // address stays.
                                    if (null != server && !TextUtils.isEmpty(server.getIp()) && server.getPort() != 0) {
                                        sdkOption_clone.server = server.getIp();
                                        sdkOption_clone.port = server.getPort();
                                    }
                                }
                            }
                        }
                    } else {
                        // Outside the reuse window the token is dropped, which forces full
                        // authentication, and the current time becomes the start of a new
                        // twelve-hour window.
                        sdkOption_clone.accessToken = null;
                        getManager(SettingManager.class).saveLocal("last_login_time", String.valueOf(System.currentTimeMillis()));
                    }

                    // Makes sure the push service is running before the socket connects.
                    startPushService();
                    final boolean isConnected = networkClient.connect(sdkOption_clone);

                    // Holding connecting true for one more second stops connect() calls made right
                    // after the attempt from starting another one.
                    SystemClock.sleep(1 * 1000);

                    connecting.set(false);

                } catch (Exception ex) {
                    MLog.e(ex);
                    // Clearing the flag on failure lets the next connect() try again; without it,
                    // every later call would return early.
                    connecting.set(false);
                } finally {
                    if (debug) {
                        MLog.d("MIMClient execute finally");
                    }
                }
            }
        });
    }

    /**
     * Requires init() to have set context.
     */
    private static void startPushService() {

        Intent intent = new Intent(context, PushService.class);

        intent.setAction("action_connect");

        context.startService(intent);
    }

    /**
     * 手动重连;条件判断，不可滥用
     */
    public static void reconnect() {
        if (sdkOption == null) {
            return;
        }
        if (state == AuthType.CONNECT_FAILED
                || state == AuthType.NETWORK_ERROR
                || state == AuthType.TIMEOUT
                || state == AuthType.LOGIN_SUCCESS && !networkClient.isConnected()) {
            connect(sdkOption);
        }
    }

    /**
     * 此方法会重连
     */
    public static void onResume() {
        startPushService();
        reconnect();
    }

    private static void initExecutor() {
        synchronized (initLock) {
            if (executor == null || executor.isShutdown()) {
                int cpus = Runtime.getRuntime().availableProcessors();
                cpus = cpus > 0 ? cpus : 1;
                // Example: 4 processors give 5 core threads, at most 9 threads and a queue of 9
                // tasks.
                int maxSize = 1 + cpus * 2;
                final AtomicLong threadIndex = new AtomicLong(0);
                ThreadFactory factory = new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        // Threads are numbered from a per-pool counter: IM-Thread-pool-0,
                        // IM-Thread-pool-1, and so on.
                        Thread thread = threadFactory.newThread(r);
                        thread.setName(String.format(Locale.ROOT, "IM-Thread-pool-%d", threadIndex.getAndIncrement()));
                        return thread;
                    }
                };
                // When all threads are busy and the queue is full, CallerRunsPolicy runs the task
                // on the submitting thread instead of rejecting it. A keep-alive of 0 ends extra
                // non-core threads as soon as they go idle.
                executor = new ThreadPoolExecutor(1 + cpus, maxSize, 0, TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(maxSize, true), factory, new ThreadPoolExecutor.CallerRunsPolicy());
                MLog.d("MIMClient#static cpus: %d", cpus);
            }
        }
    }

    private static void shutdownExecutor() {
        try {
            if (null != executor) {
                executor.shutdownNow();
                // Nulling the field makes the next initExecutor() build a new pool.
                executor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void release() {

        try {
            // Asks PushService to release its socket through the release action before the client
            // socket is disconnected.
            Intent intent = new Intent(context, PushService.class);
            intent.setAction("action_release_socket");
            context.startService(intent);

            networkClient.disconnect();

            FileSocketClient fileClient = getManager(FileSocketClient.class);
            if (null != fileClient) {
                fileClient.close();
            }
            FileSocketClientRec fileClientRec = getManager(FileSocketClientRec.class);
            if (null != fileClientRec) {
                fileClientRec.close();
            }
        } catch (Exception e) {
            MLog.e(e.getMessage());
        } finally {
            // The finally block runs even if the socket or a file client throws, so the pool, the
            // TidManager entries and the file client registrations are always cleared.
            shutdownExecutor();
            getManager(TidManager.class).clear();
            // Unregistering the file clients makes getFileClient() and getFileClientRec() build
            // new ones from serverInfo on their next call.
            ManagerRegistry.unregister(FileSocketClient.class.getName());
            ManagerRegistry.unregister(FileSocketClientRec.class.getName());
        }
    }

    /**
     * 暂停消息监听
     */
    public static synchronized void disconnect() {

        try {
            imUserInfo = null;
            serverInfo = null;
            currentUsername = null;

            // The DISCONNECT event is posted before removeEvents() runs.
            getManager(EventManager.class).postAuthConnectEvent(AuthType.DISCONNECT);
            getManager(EventManager.class).removeEvents();
            getManager(CallbackManager.class).clear();

            IMSQLiteOpenHelper.clear();

            // Dropping sdkOption makes reconnect() return at once until connect() is called again.
            if (null != sdkOption) {
                sdkOption.clear();
                sdkOption = null;
            }

            loggedIn.set(false);
            connectFailedCount.set(0);

            // release() is synchronized on the same class lock, which this thread already holds,
            // so the nested call does not block.
            release();

        } catch (Exception e) {
            MLog.e(e.getMessage());
        }
    }

    public static <T> T getManager(Class<T> clazz) {
        return ManagerRegistry.get(clazz);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Builds the sending file client lazily from serverInfo's file server and registers it so
     * later calls reuse it. It returns null while serverInfo or its file server is unset, and
     * wraps any construction error in FileSocketException.
     */
    public static FileSocketClient getFileClient() {
        FileSocketClient fileClient = getManager(FileSocketClient.class);
        if (fileClient == null) {
            try {
                if (serverInfo != null) {
                    ServerInfo.ServerEntity file_server = serverInfo.getFileServer();
                    if (file_server != null) {
                        fileClient = new FileSocketClient(file_server.getIp(), file_server.getPort());
                        ManagerRegistry.register(FileSocketClient.class.getName(), fileClient);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new FileSocketException("Init FileSocketClient error: file ip may be null!", ex);
            }
        }
        return fileClient;
    }

    /**
     * Same lazy pattern as getFileClient() for the receiving client, cached under its own registry
     * key.
     */
    public static FileSocketClientRec getFileClientRec() {
        FileSocketClientRec fileClient = getManager(FileSocketClientRec.class);
        if (fileClient == null) {
            try {
                if (serverInfo != null) {
                    ServerInfo.ServerEntity file_server = serverInfo.getFileServer();
                    if (file_server != null) {
                        fileClient = new FileSocketClientRec(file_server.getIp(), file_server.getPort());
                        ManagerRegistry.register(FileSocketClientRec.class.getName(), fileClient);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new FileSocketException("Init FileSocketClient error: file ip may be null!", ex);
            }
        }
        return fileClient;
    }

    public static AuthType getState() {
        return state;
    }

    /**
     * Called with each auth result. The state is stored first, so getState() reflects it even if a
     * later step throws.
     */
    public static void setState(AuthType state) {
        MIMClient.state = state;

        try {

            // Every state change zeroes lastHeartBeatTime, so isHeartBeatAlive() turns false and
            // an old heartbeat no longer blocks connect().
            resetHeartBeatTime();

            if (state == AuthType.LOGIN_SUCCESS) {

                // With lastHeartBeatTime just reset, this call only records the login time and
                // sets the interval to 0; liveness counts from the next heartbeat.
                updateHeartBeatTime();

                loggedIn.set(true);

                saveLastUsername(currentUsername);
                getManager(SettingManager.class).saveLocal("option", "");

                // Fills user and server info from the cached JSON only when set() has not already
                // supplied them.
                if (null == imUserInfo) {
                    imUserInfo = new Gson().fromJson(getManager(SettingManager.class).getLocal("imuser"), IMUserInfo.class);
                }
                if (null == serverInfo) {
                    serverInfo = new Gson().fromJson(getManager(SettingManager.class).getLocal("servers"), ServerInfo.class);
                }

                //版本变更
                try {
                    int cur_version = PackageInfoUtils.getVersionCode(context);
                    String last_version_str = getManager(SettingManager.class).getLocal("key_version_code");
                    // Example: a stored 1022 with a current 1023 stores 1023 and clears sent
                    // messages. An equal or lower current version leaves both alone, and a
                    // non-numeric stored value throws into the catch below.
                    if (TextUtils.isEmpty(last_version_str) || cur_version > Integer.valueOf(last_version_str)) {
                        getManager(SettingManager.class).saveLocal("key_version_code", String.valueOf(cur_version));
                        getManager(ChatManager.class).clearSentMessage();
                    }
                } catch (Exception e) {
                    MLog.e(e);
                }
            }

            // Any other state, such as UNKNOWN, leaves the failure counter unchanged.
            switch (state) {
                case LOGIN_SUCCESS:
                case DISCONNECT:
                case NETWORK_ERROR:
                case KICKED:
                case LOGIN_FAILED:
                case TIMEOUT:
                    connectFailedCount.set(0);
                    break;
                case CONNECT_FAILED:
                    // Consecutive CONNECT_FAILED states accumulate here, and
                    // getConnectFailedTimes() exposes the count.
                    connectFailedCount.incrementAndGet();
                    break;
            }

        } catch (Exception e) {
            MLog.e(e.getLocalizedMessage());
        }
    }

    /**
     * 保存用户信息、服务器信息或命令码
     */
    public static void set(Object obj) {

        if (null == obj) {
            return;
        }

        // Dispatches on the runtime type; objects of any other type are ignored.
        if (IMUserInfo.class.isAssignableFrom(obj.getClass())) {
            imUserInfo = (IMUserInfo) obj;
        } else if (ServerInfo.class.isAssignableFrom(obj.getClass())) {
            serverInfo = (ServerInfo) obj;
        } else if (Integer.class.isAssignableFrom(obj.getClass())) {
            int code = ((Integer) obj).intValue();
            // Codes 1 and 2 go to loginCode, and 3 and 4 go to heartBeatCode; any other integer is
            // ignored.
            switch (code) {
                case 1:
                case 2:
                    imCommand.loginCode = code;
                    break;
                case 3:
                case 4:
                    imCommand.heartBeatCode = code;
                    break;
            }
        }
    }

    public static IMUserInfo getIMUserInfo() {
        return imUserInfo;
    }

    public static ServerInfo getServerInfo() {
        return serverInfo;
    }

    /**
     * Example: calls at 1000 ms and 31000 ms leave heartBeatInterval at 30000 and
     * lastHeartBeatTime at 31000. Each call posts a heartbeat event with the current time.
     */
    public static void updateHeartBeatTime() {
        long current = System.currentTimeMillis();
        if (lastHeartBeatTime == 0) {
            lastHeartBeatTime = current;
            heartBeatInterval = 0;
        } else {
            heartBeatInterval = (int) (current - lastHeartBeatTime);
            lastHeartBeatTime = current;
        }
        getManager(EventManager.class).postHeartBeatEvent(current);
    }

    private static void resetHeartBeatTime() {
        lastHeartBeatTime = 0;
    }

    /**
     * True only when both values are set and the time since the last heartbeat is no more than the
     * last gap; with the example above it stays true until 61000 ms.
     */
    private static boolean isHeartBeatAlive() {
        return !(heartBeatInterval == 0 || lastHeartBeatTime == 0) && System.currentTimeMillis() - lastHeartBeatTime <= heartBeatInterval;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setIsDebug(boolean debug) {
        MIMClient.debug = debug;
    }

    public static int getConnectFailedTimes() {
        return connectFailedCount.get();
    }

    /**
     * Returns the MD5 of the username followed by three strings, each a BuildConfig value joined
     * to a string resource. For package names ending in test, uat, poc or exdemo it returns an
     * empty string.
     */
    public String buildSign() {

        String sign = "";

        if (!packageName.endsWith("test")
                && !packageName.endsWith("uat")
                && !packageName.endsWith("poc")
                && !packageName.endsWith("exdemo")) {

            String determinedStr = concatWithResString(BuildConfig.R_1, R.string.r_128);

            String determinedStr2 = concatWithResString(BuildConfig.R_2, R.string.r_256);

            String determinedStr3 = concatWithResString(BuildConfig.R_5, R.string.r_512);

            // getUsername() may load the last saved name, so the sign depends on preferences when
            // no user is set.
            String salt = getUsername() + determinedStr + determinedStr2 + determinedStr3;

            sign = CryptoUtils.md5(salt);
        }

        return sign;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Falls back to the username saved in preferences, which is empty if none was saved.
     */
    public static String getUsername() {
        if (TextUtils.isEmpty(currentUsername)) {
            currentUsername = loadLastUsername();
        }
        return currentUsername;
    }

    public static void updateUsername(@NonNull String username) {
        // Empty names and the current name are ignored. A new name is saved, and the database
        // helper is reset for it.
        if (!TextUtils.isEmpty(username) && !TextUtils.equals(currentUsername, username)) {

            currentUsername = username;

            saveLastUsername(username);

            IMSQLiteOpenHelper.resetHelper(username);
        }
    }

    public static String getSidDelimiter() {
        return sidDelimiter;
    }

    public static String getAppKey() {
        return appKey;
    }

    /**
     * Empty string when no options are stored, for example after disconnect().
     */
    public static String getPassword() {
        return sdkOption != null ? sdkOption.password : "";
    }

    public static IMCommand getIMCommand() {
        return imCommand;
    }

    /**
     * Needs init() to have set context, and resId must name a string resource.
     */
    public String concatWithResString(String str, int resId) {
        return str + context.getString(resId);
    }

    /**
     * apply() writes in the background without blocking the caller.
     */
    private static void saveLastUsername(String username) {
        preferences.edit().putString("im_last_username", username).apply();
    }

    private static String loadLastUsername() {
        return preferences.getString("im_last_username", "");
    }
}
