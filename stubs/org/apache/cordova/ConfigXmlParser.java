// Stand-in for cordova-android's org.apache.cordova.ConfigXmlParser: reads res/xml/config.xml (<content src>,
// <preference name value>, <feature name><param name="android-package" value>) into a launch URL, preferences and
// plugin entries.
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

public class ConfigXmlParser {

    private static final String TAG = "ConfigXmlParser";

    private String launchUrl = "file:///android_asset/www/index.html";
    private final CordovaPreferences prefs = new CordovaPreferences();
    private final ArrayList<PluginEntry> pluginEntries = new ArrayList<PluginEntry>(20);

    public CordovaPreferences getPreferences() {
        return prefs;
    }

    public ArrayList<PluginEntry> getPluginEntries() {
        return pluginEntries;
    }

    public String getLaunchUrl() {
        return launchUrl;
    }

    public void parse(Context action) {
        // Looks only under the app's package name; cordova-android first tries the package of the
        // context's class and falls back to this one.
        int id = action.getResources().getIdentifier("config", "xml", action.getPackageName());
        if (id == 0) {
            LOG.i(TAG, "res/xml/config.xml is missing!");
            return;
        }
        XmlResourceParser xml = action.getResources().getXml(id);
        try {
            parse(xml);
        } finally {
            xml.close();
        }
    }

    public void parse(XmlPullParser xml) {
        String service = null;
        String pluginClass = null;
        boolean onload = false;
        try {
            int eventType = xml.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = xml.getName();
                    if ("feature".equals(name)) {
                        service = xml.getAttributeValue(null, "name");
                        pluginClass = null;
                        onload = false;
                    } else if (service != null && "param".equals(name)) {
                        String paramType = xml.getAttributeValue(null, "name");
                        if ("service".equals(paramType)) {
                            service = xml.getAttributeValue(null, "value");
                        } else if ("package".equals(paramType) || "android-package".equals(paramType)) {
                            pluginClass = xml.getAttributeValue(null, "value");
                        } else if ("onload".equals(paramType)) {
                            onload = "true".equals(xml.getAttributeValue(null, "value"));
                        }
                    } else if ("preference".equals(name)) {
                        prefs.set(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                    } else if ("content".equals(name)) {
                        String src = xml.getAttributeValue(null, "src");
                        if (src != null) {
                            // Any src holding a colon is kept as it is; cordova-android keeps src
                            // only when it starts with a scheme and "://", and drops a leading "/"
                            // before adding the prefix, so "/index.html" gives a different URL
                            // here.
                            launchUrl = src.contains(":") ? src : "file:///android_asset/www/" + src;
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG && "feature".equals(xml.getName())) {
                    if (service != null && pluginClass != null) {
                        pluginEntries.add(new PluginEntry(service, pluginClass, onload));
                    }
                    service = null;
                    pluginClass = null;
                }
                eventType = xml.next();
            }
        } catch (XmlPullParserException e) {
            LOG.e(TAG, "config.xml", e);
        } catch (IOException e) {
            LOG.e(TAG, "config.xml", e);
        }
    }
}
