/*
 * Builds analytics events as JSON and posts them to a reporting server through one shared
 * singleton. init must run first: until it stores a context, every tracking method returns without
 * sending anything, and a null server URL stops sendMessage. Each public method funnels into a
 * private builder. The builder starts from a DeviceInfo parameter object, adds the user set by
 * initUser and the action fields, logs when isDebug is on, and URL-encodes the JSON into a form
 * body "msgJson=…&topic=…". sendMessage then queues that body as an HttpSendTask on a single
 * background thread.
 */
package com.branoro.mideacountlysdk;

import android.content.Context;
import android.util.Log;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据埋点
 */

public class Countly {

    /**
     * The holder class is initialised only on the first sharedInstance call, and JVM class
     * initialisation guarantees INSTANCE is created exactly once even under concurrent first
     * calls.
     */
    private static class InstanceHolder {
        final static Countly INSTANCE = new Countly();
    }

    public static Countly sharedInstance() {
        return InstanceHolder.INSTANCE;
    }

    private Countly() {
    }

    /**
     * Set only by init; a null context makes every track method and reportError return early with
     * nothing sent.
     */
    private Context context;
    private String serverUrl;
    private String appKey;

    private CountlyStore store;


    private CrashHandler crashHandler;
    /**
     * Set together by setLocation and added to lifecycle events only, each only when non-null and
     * non-empty.
     */
    private String latitude;
    private String longitude;
    private String reservedString;

    /**
     * eventTypeName turns each constant into the action_type string, and CUSTOM_EVENT also
     * switches the topic to user_custom_action.
     */
    public enum EventType {
        CLICK, LONG_CLICK, SLIDING_LEFT, SLIDING_RIGHT, CUSTOM_EVENT, H5_ACTION
    }

    public enum Outcome {
        SUCCESS, FAIL
    }

    public enum LifecycleAction {
        LOGIN, LOGOUT,
        STARTUP,
        INSTALL,
        BACKGROUND
    }

    /**
     * Nothing is validated here; calling init again replaces all three values, and events queued
     * afterwards go to the new server URL with the new app key.
     */
    public void init(Context context, String serverUrl, String appKey) {
        this.context = context;
        this.serverUrl = serverUrl;
        this.appKey = appKey;
    }

    public void loginSuccess() {
        trackLifecycle(LifecycleAction.LOGIN, Outcome.SUCCESS);
    }

    public void loginFail() {
        trackLifecycle(LifecycleAction.LOGIN, Outcome.FAIL);
    }

    public void logout() {
        trackLifecycle(LifecycleAction.LOGOUT, Outcome.SUCCESS);
    }

    /**
     * The id ends up under extra_data; the no-argument overload passes null, so its event carries
     * no extra_data key.
     */
    public void startUp(String applicationId) {
        trackLifecycleExtra(LifecycleAction.STARTUP, Outcome.SUCCESS, applicationId);
    }

    public void startUp() {
        trackLifecycle(LifecycleAction.STARTUP, Outcome.SUCCESS);
    }

    public void install() {
        trackLifecycle(LifecycleAction.INSTALL, Outcome.SUCCESS);
    }

    public void background() {
        trackLifecycle(LifecycleAction.BACKGROUND, Outcome.SUCCESS);
    }

    public void onClick(String pageName, String buttonName) {
        trackEvent(EventType.CLICK, pageName, buttonName);
    }

    public void onLongClick(String pageName, String buttonName) {
        trackEvent(EventType.LONG_CLICK, pageName, buttonName);
    }

    public void customEvent(String pageName, String buttonName) {
        trackEvent(EventType.CUSTOM_EVENT, pageName, buttonName);
    }


    public void slidingLeft(String pageName, String buttonName) {
        trackEvent(EventType.SLIDING_LEFT, pageName, buttonName);
    }

    public void slidingRight(String pageName, String buttonName) {
        trackEvent(EventType.SLIDING_RIGHT, pageName, buttonName);
    }

    public void h5Action(String actionType, String pageName, String buttonLinkName, String identifier, String widgetName, String widgetVersion) {
        trackWidgetAction(actionType, pageName, buttonLinkName, identifier, widgetName, widgetVersion);
    }

    /**
     * The JSON string's top-level keys are merged into the event by trackCustomAction, see there.
     */
    public void h5Action(String json) {
        trackCustomAction(json);
    }

    /**
     * Does not touch Countly state, so it works whether or not init has run.
     */
    public void webPluginExecute(String eventName, JSONArray parameters) {
        EventDispatcher.dispatchEvent(eventName, parameters);
    }

    /**
     * Static and shared: HttpSendTask also reads it to decide whether to log server replies, and
     * setIsDebug changes it for every caller.
     */
    public static boolean isDebug = true;


    private void trackLifecycle(LifecycleAction lifecycleAction, Outcome result) {
        trackLifecycleExtra(lifecycleAction, result, null);
    }

    /**
     * Lifecycle events use DeviceInfo.buildFullParams, unlike gesture and H5 events, and go to
     * topic app_base_action. A JSONException stops filling the object partway, but the partial
     * object is still sent.
     */
    private void trackLifecycleExtra(LifecycleAction lifecycleAction, Outcome result, String applicationId) {
        if (context == null)
            return;

        // 公有参数
        JSONObject jsonObject = DeviceInfo.buildFullParams(context);
        try {
            EventInfo eventInfo = getUserInfo();
            if (eventInfo != null) {
                if (eventInfo.getUserPost() != null) {
                    jsonObject.put("user_post", eventInfo.getUserPost());
                }
                if (eventInfo.getUserRole() != null) {
                    jsonObject.put("user_role", eventInfo.getUserRole());
                }
                if (eventInfo.getUserAccount() != null) {
                    jsonObject.put("user_account", eventInfo.getUserAccount());
                }
                if (eventInfo.getUserDept() != null) {
                    jsonObject.put("user_dept", eventInfo.getUserDept());
                }
                if (eventInfo.getUserDeptNumber() != null) {
                    jsonObject.put("user_dept_number", eventInfo.getUserDeptNumber());
                }
                // Unlike the fields above, the name is put even when null; org.json removes the
                // key on a null value, so the effect is the same.
                jsonObject.put("user_name", eventInfo.getUserName());
            }
            // The chain checks every action in turn, and each later match overwrites. For example,
            // LOGOUT leaves "" after the first line, becomes "logout" on the second, and is kept
            // by the rest.
            String actionType = lifecycleAction == LifecycleAction.LOGIN ? "login" :"";
            actionType  = lifecycleAction == LifecycleAction.LOGOUT ? "logout" : actionType;
            actionType  = lifecycleAction == LifecycleAction.STARTUP ? "startup" : actionType;
            actionType  = lifecycleAction == LifecycleAction.INSTALL ? "install" : actionType;
            actionType  = lifecycleAction == LifecycleAction.BACKGROUND ? "background" : actionType;
            jsonObject.put("action_type", actionType);
            // The variable is reused for the result label: SUCCESS and FAIL each map to their own
            // label, and any other value would leave "".
            actionType  = result == Outcome.SUCCESS ? "成功" : "";
            actionType  = result == Outcome.FAIL ? "失败" : actionType;
            jsonObject.put("action_result", actionType);
            jsonObject.put("app_key", appKey);

            if (latitude != null && latitude.length() > 0) {
                jsonObject.put("location_gps_lat", latitude);
            }
            if (longitude != null && longitude.length() > 0) {
                jsonObject.put("location_gps_long", longitude);
            }
            // A null applicationId removes the key in org.json, so only startUp(String) produces
            // extra_data.
            jsonObject.put("extra_data", applicationId);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        // The user is cleared only after the logout event has been built, so that event still
        // carries the user fields; events after it carry none until initUser runs again.
        if (lifecycleAction == LifecycleAction.LOGOUT) {
            setUserInfo(null);
        }

        if (isDebug)
            Log.d("USER_ACTION", "参数:" + jsonObject.toString());

        // The single-argument URLEncoder.encode makes the JSON safe as a form value; the result is
        // plain ASCII, which HttpSendTask writes byte by byte.
        String eventData = "msgJson="
                + URLEncoder.encode(jsonObject.toString())
                + "&topic=app_base_action";
        sendMessage(eventData);
    }

    /**
     * Gesture events start from DeviceInfo.buildDeviceParams and carry only the user account, not
     * the full user profile.
     */
    private void trackEvent(EventType eventType, String pageName, String buttonName) {
        if (context == null)
            return;

        // 公有参数
        JSONObject jsonObject = DeviceInfo.buildDeviceParams(context);
        try {
            String buttonLink = eventTypeName(eventType, buttonName);
            jsonObject.put("action_type", buttonLink);
            jsonObject.put("button_link_name", buttonName);
            jsonObject.put("page_name", pageName);
            // For customEvent("Home", "share"), action_type is "click" (from eventTypeName), and
            // both button_link_name and action_name are "share".
            if (eventType == EventType.CUSTOM_EVENT) {
                jsonObject.put("action_name", buttonName);
            }

            if (userInfo != null) {
                jsonObject.put("user_account", userInfo.getUserAccount());
            }
            jsonObject.put("opt_system_type", "android");
            jsonObject.put("app_key", appKey);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        if (isDebug)
            Log.d("USER_ACTION", "参数:" + jsonObject.toString());

        String topic;
        if (eventType == EventType.CUSTOM_EVENT ) {
            topic = "user_custom_action";
        } else {
            topic = "user_action";
        }

        String eventData = "msgJson="
                + URLEncoder.encode(jsonObject.toString())
                + "&topic=" + topic;
        sendMessage(eventData);
    }

    /**
     * The caller's actionType is sent unchanged as action_type, and these events always use topic
     * user_action.
     */
    private void trackWidgetAction (String actionType, String pageName, String buttonLinkName, String identifier,
                                    String widgetName, String widgetVersion) {
        if (context == null)
            return;

        // 公有参数
        JSONObject jsonObject = DeviceInfo.buildDeviceParams(context);
        try {
            jsonObject.put("action_type", actionType);
            jsonObject.put("button_link_name", buttonLinkName);
            jsonObject.put("page_name", pageName);
            jsonObject.put("identifier", identifier);
            jsonObject.put("widget_name", widgetName);
            jsonObject.put("widget_version", widgetVersion);
            jsonObject.put("opt_system_type", "android");
            EventInfo eventInfo = getUserInfo();
            if (eventInfo != null) {
                jsonObject.put("user_account", eventInfo.getUserAccount());
            }
            jsonObject.put("app_key", appKey);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        if (isDebug)
            Log.d("USER_ACTION", "参数:" + jsonObject.toString());

        String eventData = "msgJson="
                + URLEncoder.encode(jsonObject.toString())
                + "&topic=user_action";
        sendMessage(eventData);

    }

    /**
     * Common fields go in first, then every top-level key of the caller's JSON. If the string does
     * not parse, the JSONException is caught and the event is still sent with the common fields
     * only.
     */
    private void trackCustomAction(String json) {
        if (context == null)
            return;

        // 公有参数
        JSONObject jsonObject = DeviceInfo.buildDeviceParams(context);
        try {
            jsonObject.put("opt_system_type", "android");
            EventInfo eventInfo = getUserInfo();
            if (eventInfo != null) {
                jsonObject.put("user_account", eventInfo.getUserAccount());
            }
            jsonObject.put("app_key", appKey);

            // Each value is read with getString, so numbers and booleans are sent as strings, and
            // a key such as app_key in the input overwrites the value set above.
            JSONObject customJsonObject = new JSONObject(json);
            Iterator iterator = customJsonObject.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String value = customJsonObject.getString(key);
                jsonObject.put(key, value);

            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        if (isDebug)
            Log.d("USER_ACTION", "参数:" + jsonObject.toString());

        String eventData = "msgJson="
                + URLEncoder.encode(jsonObject.toString())
                + "&topic=user_custom_action";
        sendMessage(eventData);

    }

    /**
     * Called by CrashHandler with a full stack trace. It uses DeviceInfo.buildSystemParams and,
     * like the other builders, sends nothing before init.
     */
    protected void reportError(String errorMessage) {
        if (context == null)
            return;

        // 公有参数
        JSONObject jsonObject = DeviceInfo.buildSystemParams(context);
        try {
            if (userInfo != null) {
                jsonObject.put("user_account", userInfo.getUserAccount());
            }
            jsonObject.put("action_erro_describe", errorMessage);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        if (isDebug)
            Log.d("USER_ACTION", "参数:" + jsonObject.toString());

        // built and sent as an error report
        String eventData = "msgJson="
                + URLEncoder.encode(jsonObject.toString())
                + "&topic=erro_msg_report";
        sendMessage(eventData);
    }



    /**
     * Written only through initUser and by the logout path; the builders read it either directly
     * or through getUserInfo, which return the same value.
     */
    private EventInfo userInfo;

    /**
     * Replaces the whole user record, so any field passed as null here is left out of later
     * lifecycle events, except user_name, whose null removes the key anyway.
     */
    public void initUser(String user_account, String user_dept, String user_role, String user_name, String user_post, String user_dept_number) {
        EventInfo eventInfo = new EventInfo();
        eventInfo.setUserAccount(user_account);
        eventInfo.setUserDept(user_dept);
        eventInfo.setUserRole(user_role);
        eventInfo.setUserName(user_name);
        eventInfo.setUserPost(user_post);
        eventInfo.setUserDeptNumber(user_dept_number);
        setUserInfo(eventInfo);
    }

    private EventInfo getUserInfo() {
        return userInfo;
    }

    private void setUserInfo(EventInfo eventInfo) {
        userInfo = eventInfo;
    }


    public void setLocation(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }



    /**
     * An instance method that writes the static flag, so it affects logging everywhere, including
     * in queued HttpSendTask runs.
     */
    public void setIsDebug(boolean isDebug) {
        Countly.isDebug = isDebug;
    }


    // H5_ACTION passes the given name through unchanged
    private String eventTypeName(EventType eventType, String buttonName) {
        // The default is the button name, kept only for H5_ACTION. Each other current constant has
        // its own case, so default is taken by none of them. Both CLICK and CUSTOM_EVENT give
        // "click".
        String result = buttonName;
        switch (eventType) {
            case CLICK:
                result = "click";
                break;
            case LONG_CLICK:
                result = "long_click";
                break;
            case CUSTOM_EVENT:
                result = "click";
                break;
            case SLIDING_LEFT:
                result = "sliding_left";
                break;
            case SLIDING_RIGHT:
                result = "sliding_right";
                break;
            case H5_ACTION:
                break;
            default:
                result = "";
                break;
        }
        return result;
    }


    private ExecutorService executor;

    /**
     * The executor is created on the first send and has one thread, so requests go out one at a
     * time in submission order. With no server URL the event is dropped, not stored.
     */
    void sendMessage(final String eventData) {
        if (serverUrl == null) {
            return;
        }
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(new HttpSendTask(eventData, serverUrl));
    }

}
