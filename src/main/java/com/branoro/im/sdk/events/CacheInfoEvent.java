/*
 * Bundles cache data with an incremental-sync event. Both start null and are set independently
 * through setters.
 */
package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.CacheInfo;

/**
 * 缓存数据事件
 */
public class CacheInfoEvent {

    /**
     * 缓存数据
     */
    private CacheInfo cacheInfo;

    /**
     * Incremental change that accompanies the cache data; it stays null unless setDiffCacheEvent
     * runs.
     */
    private DiffCacheEvent diffCacheEvent;

    public CacheInfo getCacheInfo() {
        return cacheInfo;
    }

    public void setCacheInfo(CacheInfo cacheInfo) {
        this.cacheInfo = cacheInfo;
    }

    public DiffCacheEvent getDiffCacheEvent() {
        return diffCacheEvent;
    }

    public void setDiffCacheEvent(DiffCacheEvent diffCacheEvent) {
        this.diffCacheEvent = diffCacheEvent;
    }
}
