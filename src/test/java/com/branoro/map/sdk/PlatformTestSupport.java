package com.branoro.map.sdk;

import android.content.Context;

import com.branoro.map.sdk.event.MdEvent;
import com.branoro.stub.platform.PlatformStubServer;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * One platform stand-in per test JVM (MapSDK keeps its first Retrofit base URL), and the steps the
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
            server = new PlatformStubServer();
            server.seed();
            server.start(0, 0);
        }
        return server;
    }

    /** Logs the account in as the IM login does and returns the token it issued. */
    public static String imLogin(Context context, String account) throws IOException {
        PlatformStubServer s = server();
        String token = s.login(account);
        MapSDK.attach(context, APP_KEY);
        MapSDK.init(s.getMapUrl());
        MapSDK.setUid(account);
        MapSDK.setSecretKey(s.secretKeyOf(token));
        MapSDK.setAccessToken(token);
        return token;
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

    public static <T> T waitFor(Callable<T> check) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            T value = check.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        return null;
    }
}
