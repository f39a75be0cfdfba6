package com.branoro.start;

import com.branoro.ConnectApplication;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * The app's Application as a fresh process starts it. Robolectric creates an Application for each
 * test in one JVM, where Android creates one per process: what the last test's process left in
 * static fields is cleared first.
 */
public class StartedApp extends ConnectApplication {
    @Override
    public void onCreate() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
