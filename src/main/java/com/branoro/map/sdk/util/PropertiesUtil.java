/*
 * Loads a Properties table from a raw resource through readProperties, which is the only way to
 * build one because the constructor is private. Lookups then go through getString.
 */
package com.branoro.map.sdk.util;

import android.content.Context;
import android.support.annotation.RawRes;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * A key=value table read from a raw resource (UTF-8).
 */
public class PropertiesUtil {
    private final Properties properties = new Properties();

    private PropertiesUtil() {
    }

    /**
     * A resource that cannot be read gives an empty table.
     */
    public static PropertiesUtil readProperties(Context context, @RawRes int rawId) {
        PropertiesUtil util = new PropertiesUtil();
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(rawId);
            // Wrapping the stream in a UTF-8 reader lets values hold non-Latin text, because
            // Properties.load on a bare InputStream would read it as ISO-8859-1.
            util.properties.load(new InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed even when openRawResource or load fails, and any error from
            // close is swallowed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return util;
    }

    public String getString(String key, String defaultValue) {
        // Returns defaultValue when the key is absent, which includes the case where loading
        // failed.
        return properties.getProperty(key, defaultValue);
    }
}
