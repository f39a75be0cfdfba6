/*
 * Lazily creates and caches one manager object per interface, keyed by the interface's fully
 * qualified class name. get checks the cache and, on a miss, builds the implementation through
 * createManager inside a lock, so concurrent callers share one instance. register and unregister
 * put in or drop an instance under any key; get then returns it or recreates the default on next
 * use.
 */
package com.branoro.im.sdk.manager;

import android.text.TextUtils;

import com.branoro.im.sdk.manager.impl.CallbackManagerImpl;
import com.branoro.im.sdk.manager.impl.ChatManagerImpl;
import com.branoro.im.sdk.manager.impl.DbSettingManager;
import com.branoro.im.sdk.manager.impl.EventManagerImpl;
import com.branoro.im.sdk.manager.impl.FileManagerImpl;
import com.branoro.im.sdk.manager.impl.GroupChatManagerImpl;
import com.branoro.im.sdk.manager.impl.MediaAudioManager;
import com.branoro.im.sdk.manager.impl.SidManagerImpl;
import com.branoro.im.sdk.manager.impl.SqManagerImpl;
import com.branoro.im.sdk.manager.impl.SqliteMessageManager;
import com.branoro.im.sdk.manager.impl.TidManagerImpl;
import com.branoro.im.sdk.manager.impl.TrafficManagerImpl;
import com.branoro.im.sdk.manager.impl.UserManagerImpl;
import com.branoro.im.sdk.network.MessageDispatcher;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ManagerRegistry {
    /**
     * Keys are Class.getName strings and values are the manager instances, shared by every thread
     * that calls get.
     */
    private static final ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<>();
    private static final String SID_MANAGER_NAME = SidManager.class.getName();
    private static final String GROUP_CHAT_MANAGER_NAME = GroupChatManager.class.getName();
    private static final String CHAT_MANAGER_NAME = ChatManager.class.getName();
    private static final String MESSAGE_MANAGER_NAME = MessageManager.class.getName();
    private static final String EVENT_MANAGER_NAME = EventManager.class.getName();
    private static final String FILE_MANAGER_NAME = FileManager.class.getName();
    private static final String AUDIO_MANAGER_NAME = AudioManager.class.getName();
    private static final String SQ_MANAGER_NAME = SqManager.class.getName();
    private static final String USER_MANAGER_NAME = UserManager.class.getName();
    private static final String SETTING_MANAGER_NAME = SettingManager.class.getName();
    private static final String TID_MANAGER_NAME = TidManager.class.getName();
    private static final String MESSAGE_DISPATCHER_NAME = MessageDispatcher.class.getName();
    private static final String TRAFFIC_MANAGER_NAME = TrafficManager.class.getName();
    private static final String CALLBACK_MANAGER_NAME = CallbackManager.class.getName();

    /**
     * Maps an interface name to a new implementation; for example, MessageManager's name yields a
     * SqliteMessageManager. Names outside the fourteen listed return null. Each call builds a new
     * object, so calling this directly bypasses the cache. The unchecked cast means a wrong T
     * surfaces as a ClassCastException where the result is used.
     */
    public static <T> T createManager(String className) {
        if (TextUtils.equals(className, SID_MANAGER_NAME)) {
            return (T) new SidManagerImpl();
        } else if (TextUtils.equals(className, GROUP_CHAT_MANAGER_NAME)) {
            return (T) new GroupChatManagerImpl();
        } else if (TextUtils.equals(className, CHAT_MANAGER_NAME)) {
            return (T) new ChatManagerImpl();
        } else if (TextUtils.equals(className, MESSAGE_MANAGER_NAME)) {
            return (T) new SqliteMessageManager();
        } else if (TextUtils.equals(className, EVENT_MANAGER_NAME)) {
            return (T) new EventManagerImpl();
        } else if (TextUtils.equals(className, FILE_MANAGER_NAME)) {
            return (T) new FileManagerImpl();
        } else if (TextUtils.equals(className, AUDIO_MANAGER_NAME)) {
            return (T) new MediaAudioManager();
        } else if (TextUtils.equals(className, SQ_MANAGER_NAME)) {
            return (T) new SqManagerImpl();
        } else if (TextUtils.equals(className, USER_MANAGER_NAME)) {
            return (T) new UserManagerImpl();
        } else if (TextUtils.equals(className, SETTING_MANAGER_NAME)) {
            return (T) new DbSettingManager();
        } else if (TextUtils.equals(className, TID_MANAGER_NAME)) {
            return (T) new TidManagerImpl();
        } else if (TextUtils.equals(className, MESSAGE_DISPATCHER_NAME)) {
            return (T) new MessageDispatcher();
        } else if (TextUtils.equals(className, TRAFFIC_MANAGER_NAME)) {
            return (T) new TrafficManagerImpl();
        } else if (TextUtils.equals(className, CALLBACK_MANAGER_NAME)) {
            return (T) new CallbackManagerImpl<>();
        }
        return null;
    }

    /**
     * Overwrites any existing entry, so an instance put here is what later get calls return for
     * that key.
     */
    public static void register(String key, Object manager) {
        cache.put(key, manager);
    }

    public static void unregister(String key) {
        cache.remove(key);
    }

    /**
     * Returns the live map rather than a copy, so changes made through it change the registry.
     */
    public static Map<String, Object> getCache() {
        return cache;
    }

    public static <T> T get(Class<T> tClass) {
        String key = tClass.getName();
        Object object = cache.get(key);
        // The first read takes no lock; ConcurrentHashMap allows reads alongside concurrent
        // writes.
        if (object == null) {
            synchronized (cache) {
                // Another thread may have created the manager between the first read and taking
                // the lock. This second lookup stops a second instance being built.
                object = cache.get(key);
                if (object == null) {
                    object = createManager(key);
                    // An unknown class gives null, which is not cached, so each later get retries
                    // createManager and again returns null.
                    if (object != null) {
                        cache.put(key, object);
                    }
                }
            }
        }
        // If the cached object does not implement tClass, the unchecked cast fails only at the
        // caller's assignment.
        return (T) object;
    }
}
