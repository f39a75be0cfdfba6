/*
 * Declares a key/value store with one read and two save forms (one taking an extra value), and a
 * CacheInfo lifecycle: read, save, sync, a first-cache check, and diffCache turning two snapshots
 * into a DiffCacheEvent.
 */
package com.branoro.im.sdk.manager;

import com.branoro.im.sdk.events.DiffCacheEvent;
import com.branoro.im.sdk.model.CacheInfo;

/**
 * 本地设置 (表 Setting) 及与服务器同步的用户缓存 (user/setCache)
 */
public interface SettingManager {

    void syncCache(CacheInfo cacheInfo);

    boolean isFirstCache();

    CacheInfo getCacheInfo();

    void saveCacheInfo(CacheInfo cacheInfo);

    DiffCacheEvent diffCache(CacheInfo oldCache, CacheInfo newCache);

    void saveLocal(String key, String value, String extra);

    void saveLocal(String key, String value);

    String getLocal(String key);
}
