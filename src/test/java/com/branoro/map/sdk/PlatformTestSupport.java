package com.branoro.map.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.branoro.map.sdk.event.MdEvent;
import com.branoro.start.AppTestSupport;
import com.branoro.stub.platform.PlatformStubServer;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * The platform stand-in of the app's servers (one per test JVM), and the steps the
 * app takes on an IM LOGIN_SUCCESS (ConnectApplication): point MapSDK at the map server the login
 * names and keep the accessToken / secretKey the IM login issued.
 */
public final class PlatformTestSupport {
    public static final String APP_KEY = "appkey-test";
    private static PlatformStubServer server;

    private PlatformTestSupport() {
    }

    public static synchronized PlatformStubServer server() throws IOException {
        if (server == null) {
            // the app's own servers: MapSDK keeps the first base URL it is given
            server = AppTestSupport.servers().platform;
        }
        return server;
    }

    /** Logs the account in as the IM login does and returns the token it issued. */
    public static String imLogin(Context context, String account) throws IOException {
        PlatformStubServer s = server();
        String token = s.login(account);
        // a service bound in an earlier test belongs to that test's application
        if (FileDownloadHelper.getAppContext() != null && FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().unBindService();
        }
        MapSDK.attach(context, APP_KEY);
        MapSDK.init(s.getMapUrl());
        MapSDK.setUid(account);
        MapSDK.setSecretKey(s.secretKeyOf(token));
        MapSDK.setAccessToken(token);
        bindDownloadService(context);
        return token;
    }

    /** FileDownloader's service runs in this process: its binder answers the app's downloads. */
    private static void bindDownloadService(Context context) {
        FileDownloadService.SeparateProcessService service = Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
        IBinder binder = service.onBind(new Intent(context, FileDownloadService.SeparateProcessService.class));
        shadowOf((android.app.Application) context.getApplicationContext()).setComponentNameAndServiceForBindService(
                new ComponentName(context, FileDownloadService.SeparateProcessService.class), binder);
        // service and app share one process here: the service's snapshots go straight to the app side
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    /** Loads the user (user/get) and waits for the sticky GetUserInfoEvent. */
    public static MdEvent.GetUserInfoEvent loadUser() throws Exception {
        EventBus.getDefault().removeStickyEvent(MdEvent.GetUserInfoEvent.class);
        MapSDK.getUserInfo();
        return waitFor(new Callable<MdEvent.GetUserInfoEvent>() {
            @Override
            public MdEvent.GetUserInfoEvent call() {
                return EventBus.getDefault().getStickyEvent(MdEvent.GetUserInfoEvent.class);
            }
        });
    }

    /** Polls the check (running what was posted to the main looper meanwhile) for up to 20 s. */
    public static <T> T waitFor(Callable<T> check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // the looper's clock only moves when told: let delayed posts (e.g. FileDownloader's) run
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            }
            T value = check.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        return null;
    }
}
