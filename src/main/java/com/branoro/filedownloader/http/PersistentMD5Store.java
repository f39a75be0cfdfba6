/*
 * Caches URL-to-checksum pairs in a synchronized in-memory map backed by a private
 * SharedPreferences file, and loads every stored pair when it is built. Reads use only the map.
 * Writes update the map at once and save to preferences with apply, which writes to disk in the
 * background.
 */
package com.branoro.filedownloader.http;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PersistentMD5Store {
    private static final String PREFS_NAME = "MD5_Prefs";
    private final SharedPreferences prefs;
    private final Map<String, String> md5Map;

    public PersistentMD5Store(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        md5Map = Collections.synchronizedMap(new HashMap<>());
        Map<String, ?> allEntries = prefs.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            if (!md5Map.containsKey(entry.getKey())) {
                // Every value in this preferences file is cast to String, so a non-string entry
                // would throw here.
                md5Map.put(entry.getKey(), (String) entry.getValue());
            }
        }
    }

    public void saveMd5(String url, String md5) {
        md5Map.put(url, md5);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(url, md5);
        editor.apply();
    }

    public String getMd5(String url) {
        return md5Map.get(url);
    }

    public boolean hasMd5(String url) {
        return md5Map.containsKey(url);
    }

    public void clearAll() {
        md5Map.clear();
        prefs.edit().clear().apply();
    }

    public void removeMd5(String url) {
        md5Map.remove(url);
        prefs.edit().remove(url).apply();
    }
}
