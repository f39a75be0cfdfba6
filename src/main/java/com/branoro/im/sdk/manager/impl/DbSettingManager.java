/*
 * Stores settings as key, value and extra rows in the Setting table through the SQLCipher database
 * helper, and keeps one CacheInfo there as Gson JSON under the fixed key "key2", which
 * isFirstCache, getCacheInfo and saveCacheInfo share. replaceSetting is the single write path and
 * querySetting the single read path, so saveLocal, getLocal and the cache methods all see the same
 * rows. syncCache splits the two id maps by their "service_no_" keys before sending a set-cache
 * packet through IMSocketClient. diffCache reduces two CacheInfo snapshots to one DiffCacheEvent
 * mode, plus a sid when exactly one entry was added or removed.
 */
package com.branoro.im.sdk.manager.impl;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.database.IMSQLiteOpenHelper;
import com.branoro.im.sdk.events.DiffCacheEvent;
import com.branoro.im.sdk.manager.SettingManager;
import com.branoro.im.sdk.model.CacheInfo;
import com.branoro.im.sdk.model.IMSetting;
import com.branoro.im.sdk.network.IMSocketClient;
import com.branoro.im.sdk.network.RequestBuilder;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.Cursor;

public class DbSettingManager implements SettingManager {

    @Override
    public void syncCache(@NonNull CacheInfo cacheInfo) {
        // The from field is overwritten before the packet is built, so every synced cache reports
        // "Android" whatever the caller set.
        cacheInfo.setFrom("Android");
        // service map keeps only service-number keys, group map keeps only the others
        if (cacheInfo.getService_id() != null) {
            // Removing through the key-set iterator rather than the map lets entries be dropped
            // mid-loop without a ConcurrentModificationException.
            Iterator<String> iterator = cacheInfo.getService_id().keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // This is a containment test, not a prefix match, so a key such as
                // "x_service_no_1" stays in this map; null keys are dropped from both maps.
                if (key == null || !key.contains("service_no_")) {
                    iterator.remove();
                }
            }
        }

        if (cacheInfo.getGroup_id() != null) {
            Iterator<String> iterator = cacheInfo.getGroup_id().keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // The exact complement of the service test, so apart from dropped nulls a key
                // cannot survive in both maps.
                if (key == null || key.contains("service_no_")) {
                    iterator.remove();
                }
            }
        }

        // The packet is built only after both maps are filtered, so the server receives the
        // filtered maps.
        byte[] bytes = RequestBuilder.buildSetCachePacket(cacheInfo);
        MIMClient.getManager(IMSocketClient.class).sendRequest(bytes);
    }

    @Override
    public boolean isFirstCache() {
        // True only when no row exists for this key; a row holding an empty string still counts as
        // an earlier cache.
        IMSetting cacheSetting = querySetting("key2");
        return cacheSetting == null;
    }

    @Override
    public CacheInfo getCacheInfo() {
        // A missing row gives a new, empty CacheInfo rather than null.
        IMSetting cacheSetting = querySetting("key2");
        if (cacheSetting != null) {
            Gson gson = new Gson();
            return gson.fromJson(cacheSetting.getValue(), CacheInfo.class);
        } else {
            return new CacheInfo();
        }
    }

    @Override
    public void saveCacheInfo(CacheInfo cacheInfo) {
        // The whole object is serialised with default Gson settings and written through the same
        // statement as every other setting.
        Gson gson = new Gson();
        String json = gson.toJson(cacheInfo);
        saveSetting("key2", json);
    }

    private void saveSetting(String key, String value) {
        replaceSetting(key, value, "");
    }

    private void replaceSetting(String key, String value, String extra) {
        // String.valueOf turns a null key, value or extra into the text "null" rather than SQL
        // NULL; the values are bound as parameters, not spliced into the SQL.
        String sql = "replace into Setting (key, value, extra) values (?, ?, ?)";
        IMSQLiteOpenHelper.getHelper().getWritableDatabase().execSQL(sql,
                new Object[]{String.valueOf(key), String.valueOf(value), String.valueOf(extra)});
    }

    /**
     * Returns null when no row matches; if several rows match, each is read in turn and only the
     * last is kept. The cursor is closed before returning.
     */
    private IMSetting querySetting(String key) {
        IMSetting imSetting = null;
        Cursor cursor = IMSQLiteOpenHelper.getHelper().getWritableDatabase()
                .rawQuery("select * from Setting where key = ?", new String[]{String.valueOf(key)});
        if (cursor.moveToFirst()) {
            do {
                imSetting = new IMSetting();
                imSetting.setKey(cursor.getString(cursor.getColumnIndex("key")));
                imSetting.setValue(cursor.getString(cursor.getColumnIndex("value")));
                imSetting.setExtra(cursor.getString(cursor.getColumnIndex("extra")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return imSetting;
    }

    /**
     * Counts changed categories in count: notification settings, the group map, the service map,
     * and a map that appears or disappears. A null snapshot, a second changed category, or a map
     * change that is not exactly one "a"-valued key added or removed ends in MODE_SYNC_MULTIPLE.
     * Example: old group map {g1:a}, new {g1:a, g2:a} gives sets {g1} and {g1, g2}; 1 + 1 == 2,
     * the difference is {g2}, so the mode is MODE_ADD_GROUP_AID with sid g2.
     */
    @Override
    public com.branoro.im.sdk.events.DiffCacheEvent diffCache(CacheInfo oldCache, CacheInfo newCache) {
        DiffCacheEvent diffCacheEvent = new DiffCacheEvent();
        if (oldCache == null || newCache == null) {
            diffCacheEvent.setMode(DiffCacheEvent.MODE_SYNC_MULTIPLE);
            return diffCacheEvent;
        }

        int count = 0;

        // A difference in any of these five fields counts once as a settings change.
        if (oldCache.getPush_plain() != newCache.getPush_plain() ||
                compareInts(oldCache.getMute_start(), newCache.getMute_start()) != 0 ||
                compareInts(oldCache.getMute_end(), newCache.getMute_end()) != 0 ||
                oldCache.isPush_voice() != newCache.isPush_voice() ||
                oldCache.isPush_shake() != newCache.isPush_shake()) {

            diffCacheEvent.setMode(DiffCacheEvent.MODE_SYNC_SETTING);
            count++;

        }

        // Maps with equal hashCode values are treated as unchanged; a null map on either side
        // skips this block and is handled by the XOR check further down.
        if (oldCache.getGroup_id() != null && newCache.getGroup_id() != null &&
                oldCache.getGroup_id().hashCode() != newCache.getGroup_id().hashCode()) {

            // A settings change is already counted, so a group change as well makes this a
            // multi-category diff.
            if (count > 0) {
                diffCacheEvent.setMode(DiffCacheEvent.MODE_SYNC_MULTIPLE);
                return diffCacheEvent;
            }

            // Only keys whose value is exactly "a" are collected, so a change confined to other
            // values leaves equal set sizes and falls to the multiple case; old {g1:b} and new
            // {g1:c} both yield empty sets.
            Set<String> oldSet = new HashSet<>(oldCache.getGroup_id().size());
            Set<String> newSet = new HashSet<>(newCache.getGroup_id().size());

            Set<Map.Entry<String, String>> entrySet = oldCache.getGroup_id().entrySet();
            for (Map.Entry<String, String> userTeamInfoEntry : entrySet) {
                if (TextUtils.equals(userTeamInfoEntry.getValue(), "a")) {
                    oldSet.add(userTeamInfoEntry.getKey());
                }
            }

            Set<Map.Entry<String, String>> entrySet1 = newCache.getGroup_id().entrySet();
            for (Map.Entry<String, String> userTeamInfoEntry : entrySet1) {
                if (TextUtils.equals(userTeamInfoEntry.getValue(), "a")) {
                    newSet.add(userTeamInfoEntry.getKey());
                }
            }

            // Exactly one key more; the leftover must then be a single key, e.g. old {g1} and new
            // {g2, g3} pass the size test but leave {g2, g3}, giving MODE_SYNC_MULTIPLE.
            if (oldSet.size() + 1 == newSet.size()) {
                newSet.removeAll(oldSet);
                if (newSet.size() == 1) {
                    count++;
                    diffCacheEvent.setMode(DiffCacheEvent.MODE_ADD_GROUP_AID);
                    diffCacheEvent.setSid(newSet.iterator().next());
                } else {
                    diffCacheEvent.setMode(DiffCacheEvent.MODE_SYNC_MULTIPLE);
                    return diffCacheEvent;
                }
            } else if (oldSet.size() - 1 == newSet.size()) {
                oldSet.removeAll(newSet);
                if (oldSet.size() == 1) {
                    count++;
                    diffCacheEvent.setMode(DiffCacheEvent.MODE_REMOVE_GROUP_AID);
                    diffCacheEvent.setSid(oldSet.iterator().next());
                } else {
                    diffCacheEvent.setMode(DiffCacheEvent.MODE_SYNC_MULTIPLE);
                    return diffCacheEvent;
                }
            } else {
                diffCacheEvent.setMode(DiffCacheEvent.MODE_SYNC_MULTIPLE);
                return diffCacheEvent;
            }
        }

        // Same steps as the group block, applied to the service map with the SN modes.
        if (oldCache.getService_id() != null && newCache.getService_id() != null &&
                oldCache.getService_id().hashCode() != newCache.getService_id().hashCode()) {

            if (count > 0) {
                diffCacheEvent.setMode(DiffCacheEvent.MODE_SYNC_MULTIPLE);
                return diffCacheEvent;
            }

            Set<String> oldSet = new HashSet<>(oldCache.getService_id().size());
            Set<String> newSet = new HashSet<>(newCache.getService_id().size());

            Set<Map.Entry<String, String>> entrySet = oldCache.getService_id().entrySet();
            for (Map.Entry<String, String> userTeamInfoEntry : entrySet) {
                if (TextUtils.equals(userTeamInfoEntry.getValue(), "a")) {
                    oldSet.add(userTeamInfoEntry.getKey());
                }
            }

            Set<Map.Entry<String, String>> entrySet1 = newCache.getService_id().entrySet();
            for (Map.Entry<String, String> userTeamInfoEntry : entrySet1) {
                if (TextUtils.equals(userTeamInfoEntry.getValue(), "a")) {
                    newSet.add(userTeamInfoEntry.getKey());
                }
            }

            if (oldSet.size() + 1 == newSet.size()) {
                newSet.removeAll(oldSet);
                if (newSet.size() == 1) {
                    count++;
                    diffCacheEvent.setMode(DiffCacheEvent.MODE_ADD_SN_AID);
                    diffCacheEvent.setSid(newSet.iterator().next());
                } else {
                    diffCacheEvent.setMode(DiffCacheEvent.MODE_SYNC_MULTIPLE);
                    return diffCacheEvent;
                }
            } else if (oldSet.size() - 1 == newSet.size()) {
                oldSet.removeAll(newSet);
                if (oldSet.size() == 1) {
                    count++;
                    diffCacheEvent.setMode(DiffCacheEvent.MODE_REMOVE_SN_AID);
                    diffCacheEvent.setSid(oldSet.iterator().next());
                } else {
                    diffCacheEvent.setMode(DiffCacheEvent.MODE_SYNC_MULTIPLE);
                    return diffCacheEvent;
                }
            } else {
                diffCacheEvent.setMode(DiffCacheEvent.MODE_SYNC_MULTIPLE);
                return diffCacheEvent;
            }
        }

        // Runs when exactly one side has a group map; the size check counts every entry, not only
        // "a" values, and no sid is set. A map with more than one entry sets no mode and leaves
        // count unchanged.
        if (oldCache.getGroup_id() == null ^ newCache.getGroup_id() == null) {
            if (count > 0) {
                diffCacheEvent.setMode(DiffCacheEvent.MODE_SYNC_MULTIPLE);
                return diffCacheEvent;
            } else if (oldCache.getGroup_id() == null) {
                if (newCache.getGroup_id().size() == 1) {
                    count++;
                    diffCacheEvent.setMode(DiffCacheEvent.MODE_ADD_GROUP_AID);
                }
            } else if (newCache.getGroup_id() == null) {
                if (oldCache.getGroup_id().size() == 1) {
                    count++;
                    diffCacheEvent.setMode(DiffCacheEvent.MODE_REMOVE_GROUP_AID);
                }
            } else {
                diffCacheEvent.setMode(DiffCacheEvent.MODE_SYNC_MULTIPLE);
                return diffCacheEvent;
            }
        }

        if (oldCache.getService_id() == null ^ newCache.getService_id() == null) {
            if (count > 0) {
                diffCacheEvent.setMode(DiffCacheEvent.MODE_SYNC_MULTIPLE);
                return diffCacheEvent;
            } else if (oldCache.getService_id() == null) {
                if (newCache.getService_id().size() == 1) {
                    count++;
                    diffCacheEvent.setMode(DiffCacheEvent.MODE_ADD_SN_AID);
                }
            } else if (newCache.getService_id() == null) {
                if (oldCache.getService_id().size() == 1) {
                    count++;
                    diffCacheEvent.setMode(DiffCacheEvent.MODE_REMOVE_SN_AID);
                }
            } else {
                diffCacheEvent.setMode(DiffCacheEvent.MODE_SYNC_MULTIPLE);
                return diffCacheEvent;
            }
        }

        if (count > 1) {
            diffCacheEvent.setMode(DiffCacheEvent.MODE_SYNC_MULTIPLE);
        }
        // When nothing differs, the event keeps whatever mode the DiffCacheEvent constructor gave
        // it.
        return diffCacheEvent;
    }

    /**
     * Three-way comparison like Integer.compare; callers only test the result against zero.
     */
    private static int compareInts(int x, int y) {
        return x < y ? -1 : ((x == y) ? 0 : 1);
    }

    @Override
    public void saveLocal(String key, String value, String extra) {
        replaceSetting(key, value, extra);
    }

    @Override
    public void saveLocal(String key, String value) {
        saveSetting(key, value);
    }

    /**
     * Returns an empty string when no row exists, so a missing key and a stored empty value look
     * the same.
     */
    @Override
    public String getLocal(String key) {
        IMSetting imSetting = querySetting(key);
        return imSetting != null ? imSetting.getValue() : "";
    }

}
