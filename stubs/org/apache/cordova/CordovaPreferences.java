// Stand-in for cordova-android's org.apache.cordova.CordovaPreferences: the <preference> values of config.xml, with
// the host's intent extras looked up beside them.
package org.apache.cordova;

import android.graphics.Color;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Locale;

public class CordovaPreferences {

    private final HashMap<String, String> prefs = new HashMap<String, String>();
    private Bundle preferencesBundleExtras;

    public void setPreferencesBundle(Bundle extras) {
        preferencesBundleExtras = extras;
    }

    public void set(String name, String value) {
        prefs.put(name.toLowerCase(Locale.ENGLISH), value);
    }

    public boolean contains(String name) {
        return get(name) != null;
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        String value = get(name);
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    public int getInteger(String name, int defaultValue) {
        String value = get(name);
        if (value == null) {
            return defaultValue;
        }
        if (value.startsWith("#")) {
            return Color.parseColor(value);
        }
        // Hex values like 0xff000000 overflow Integer.decode, so they go through Long.
        return (int) (long) Long.decode(value);
    }

    public String getString(String name, String defaultValue) {
        String value = get(name);
        return value != null ? value : defaultValue;
    }

    private String get(String name) {
        // An intent extra of the same name wins over the config.xml value in this stub, unlike
        // cordova-android, which reads the config.xml value first and only falls back to the
        // extras.
        if (preferencesBundleExtras != null) {
            Object extra = preferencesBundleExtras.get(name.toLowerCase(Locale.ENGLISH));
            if (extra == null) {
                extra = preferencesBundleExtras.get(name);
            }
            if (extra != null) {
                return extra.toString();
            }
        }
        return prefs.get(name.toLowerCase(Locale.ENGLISH));
    }
}
