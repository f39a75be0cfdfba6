/*
 * Keeps two string lists, basic and behavior data, plus an install flag in a private
 * SharedPreferences file. Each list is stored as one string whose entries are joined with ":::".
 * Add and remove read the list, change it and write it back with commit inside synchronized
 * methods, so two writers on the same instance cannot lose each other's entry. Entries must not
 * contain the separator, since reading would split them into several.
 */
package com.branoro.mideacountlysdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class CountlyStore {

    private static final String PREFS_NAME = "COUNTLY_STORE";
    private static final String BASIC_DATA_KEY = "BASIC_DATA";
    private static final String BEHAVIOR_DATA_KEY = "BEHAVIOR_DATA";
    private static final String APP_INSTALL_KEY = "APP_INSTALL";
    private static final String SEPARATOR = ":::";

    private final SharedPreferences prefs;

    CountlyStore(Context context) {
        // Opening preferences needs a context, so a null one is rejected at once rather than
        // failing later.
        if (context == null) {throw new IllegalArgumentException("CountlyStore must provide valid context");}
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String[] getBasicData() {
        final String str = prefs.getString(BASIC_DATA_KEY, "");
        // An empty stored string gives an empty array; splitting "" would give one empty entry
        // instead.
        return str.length() == 0 ? new String[0] : str.split(SEPARATOR);
    }

    public String[] getBehaviorData() {
        final String str = prefs.getString(BEHAVIOR_DATA_KEY, "");
        return str.length() == 0 ? new String[0] : str.split(SEPARATOR);
    }

    public synchronized void addBasicData(final String basicData) {
        // Null and empty entries are ignored, because an empty entry would disappear when the
        // joined string is read back.
        if(basicData == null || basicData.length() <= 0){return;}
        final List<String> events = new ArrayList<String>(Arrays.asList(getBasicData()));
        events.add(basicData);
        prefs.edit().putString(BASIC_DATA_KEY, join(events, SEPARATOR)).commit();

    }

    public int getAppInstall() {

        // 0 means the install has not been recorded; only markAppInstalled sets it, to 1.
        return prefs.getInt(APP_INSTALL_KEY, 0);
    }

    public void markAppInstalled() {
        prefs.edit().putInt(APP_INSTALL_KEY, 1).commit();
    }

    public synchronized void removeBasicData(final String basicData) {
        if(basicData == null || basicData.length() <= 0){return;}
        final List<String> events = new ArrayList<String>(Arrays.asList(getBasicData()));
        // List.remove drops only the first equal entry, so after adding "x" twice, one remove
        // leaves one "x". Nothing is written when no entry matches.
        if(events.remove(basicData)){
            prefs.edit().putString(BASIC_DATA_KEY, join(events, SEPARATOR)).commit();
        }
    }

    public synchronized void addBehaviorData(final String behaviorData) {
        if(behaviorData == null || behaviorData.length() <= 0){return;}
        final List<String> events = new ArrayList<String>(Arrays.asList(getBehaviorData()));
        events.add(behaviorData);
        prefs.edit().putString(BEHAVIOR_DATA_KEY, join(events, SEPARATOR)).commit();

    }

    public synchronized void removeBehaviorData(final String behaviorData) {
        if(behaviorData == null || behaviorData.length() <= 0){return;}
        final List<String> events = new ArrayList<String>(Arrays.asList(getBehaviorData()));
        if(events.remove(behaviorData)){
            prefs.edit().putString(BEHAVIOR_DATA_KEY, join(events, SEPARATOR)).commit();
        }
    }


    /**
     * Puts the delimiter only between items: ["a","b"] gives "a:::b", and an empty collection
     * gives "".
     */
    static String join(final Collection<String> s, final String delimiter) {
        final StringBuilder builder = new StringBuilder();
        int count = 0;
        for (final String str : s) {
            builder.append(str);
            count++;
            if (count < s.size()) {
                builder.append(delimiter);
            }
        }
        return builder.toString();
    }


    /**
     * Clears both lists in one commit but leaves the install flag alone.
     */
    synchronized void clearAll() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(BASIC_DATA_KEY);
        editor.remove(BEHAVIOR_DATA_KEY);
        editor.commit();

    }

}
