/*
 * Routes a named UI event, described by the first JSON object of an array, to the matching call on
 * Countly.sharedInstance(); crash logs go to reportError instead.
 */
package com.branoro.mideacountlysdk;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDispatcher {
    public static void dispatchEvent(String eventType, JSONArray jsonArray) {
        JSONObject eventsJSON = null;
        try {
            // Only element 0 is read; an empty array or a first element that is not an object
            // throws JSONException, which ends the dispatch.
            eventsJSON = jsonArray.getJSONObject(0);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String buttonLinkName = "";
        String pageName = "";
        if (eventType.equals("crashLog")) {
            String errorInfo = eventsJSON.optString("action_erro_describe");
            if (!TextUtils.isEmpty(errorInfo)) {
                Countly.sharedInstance().reportError(errorInfo);
            }
        } else {
            buttonLinkName = eventsJSON.optString("button_link_name");
            pageName = eventsJSON.optString("page_name");
        }
        // Both names must be non-empty. A crashLog event therefore always returns here after
        // reporting, and an unknown eventType with names set passes every branch below without a
        // call.
        if (TextUtils.isEmpty(buttonLinkName) || TextUtils.isEmpty(pageName)) {
            return;
        }
        if (eventType.equals("onClick")) {
            Countly.sharedInstance().onClick(pageName, buttonLinkName);
        } else if (eventType.equals("onLongClick")) {
            Countly.sharedInstance().onLongClick(pageName, buttonLinkName);
        } else if (eventType.equals("slidingLeft")) {
            Countly.sharedInstance().slidingLeft(pageName, buttonLinkName);
        } else if (eventType.equals("slidingRight")) {
            Countly.sharedInstance().slidingRight(pageName, buttonLinkName);
        } else if (eventType.equals("customEvent")) {
            Countly.sharedInstance().customEvent(pageName, buttonLinkName);
        }
    }
}
