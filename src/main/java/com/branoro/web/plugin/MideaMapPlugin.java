/*
 * Exposes external-map navigation, one-shot and continuous location, and POI search to web pages
 * as Cordova actions. Navigation actions build a custom-scheme URI and launch it in one specific
 * map app package, falling back to an install prompt or an error when it cannot start. Location
 * and search go through remote interfaces obtained from WebAidlManger and answer the page later
 * from binder callback stubs. Every execute call stores its context in mCallbackContext before
 * dispatching.
 */
package com.branoro.web.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.map.R;
import com.branoro.web.WebAidlManger;
import com.branoro.web.cb.IMapOnceCallback;
import com.branoro.web.cb.IPoiCallback;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MideaMapPlugin extends CordovaPlugin {

    /**
     * Overwritten on every execute; the asynchronous callbacks below use the captured
     * callbackContext parameter instead, so a later call does not redirect an earlier answer.
     */
    CallbackContext mCallbackContext;

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        this.mCallbackContext = callbackContext;
        final Activity activity = cordova.getActivity();
        if (action.equals("navTo")) {
            // 跳转到导航页面
            try {
                String appName = WebAidlManger.getInterface().getIApplication().getAppName();
                // Arguments are longitude then latitude, with an optional destination name third;
                // a missing number becomes NaN and is formatted as such. Only the name is
                // URI-encoded, e.g. lat 31.2 and lon 121.5 produce lat=31.2&lon=121.5.
                Double lon = args.optDouble(0);
                Double lat = args.optDouble(1);
                String dName = args.length() > 2 ? args.getString(2) : "";
                try {
                    String url = String.format(
                            "androidamap://viewMap?sourceApplication=%s&poiname=%s&lat=%s&lon=%s&dev=0",
                            appName, Uri.encode(dName), lat, lon
                    );
                    // Pinning the package makes the launch fail, instead of offering other apps,
                    // when that app is absent; the inner catch then reports the failure to the
                    // page.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setPackage("com.autonavi.minimap");
                    activity.startActivity(intent);
                } catch (Exception e) {
                    MLog.e(e);
                    mCallbackContext.error(activity.getString(R.string.tips_baidumap_fail));
                }
            } catch (RemoteException e) {
                MLog.e(e);
            }
            return true;
        } else if (action.equals("navToWithFrom")) {
            // 跳转到导航页面
            try {
                String appName = WebAidlManger.getInterface().getIApplication().getAppName();
                // Argument order is start longitude, start latitude, destination longitude,
                // destination latitude, optional destination name; the URI lists each latitude
                // before its longitude.
                Double fromLon = args.optDouble(0);
                Double fromLat = args.optDouble(1);
                Double lon = args.optDouble(2);
                Double lat = args.optDouble(3);
                // The start label is fixed; the destination label has a default when no fifth
                // argument is given and is the only value URI-encoded.
                String sName = "我的位置";
                String dName = args.length() > 4 ? args.getString(4) : "目的地";
                String url = String.format(
                    "androidamap://route?sourceApplication=%s&slat=%s&slon=%s&sname=%s&dlat=%s&dlon=%s&dname=%s&dev=0&m=0&t=1",
                    appName, fromLat, fromLon, sName, lat, lon, Uri.encode(dName)
                );
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setPackage("com.autonavi.minimap");
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                new AlertDialog.Builder(cordova.getActivity())
                    .setMessage("尚未安装高德")
                    .setPositiveButton("去安装", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
                            Intent marketIntent = new Intent("android.intent.action.VIEW", uri);
                            activity.startActivity(marketIntent);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create().show();
            } catch (Exception e) {
                MLog.e(e);
                mCallbackContext.error(activity.getString(R.string.tips_baidumap_fail));
            }
            return true;
        } else if (action.equals("location")) {
            try {
                // The location is sent only when an address is present; an empty address is
                // reported as a failure.
                WebAidlManger.getInterface().getIMap().location(new IMapOnceCallback.Stub() {

                    @Override
                    public void onResult(double lng, double lat, String address, String province,
                                         String city, String citycode, String district, String street) throws RemoteException {
                        if (!TextUtils.isEmpty(address)) {
                            try {
                                JSONObject object = new JSONObject();
                                object.put("longitude", lng);
                                object.put("latitude", lat);
                                object.put("address", address);
                                object.put("province", province);
                                object.put("city", city);
                                object.put("citycode", citycode);
                                object.put("district", district);
                                object.put("street", street);
                                // Uses the callbackContext captured from this call, since the
                                // binder callback may run on another thread after execute has
                                // returned.
                                if (callbackContext != null) {
                                    callbackContext.success(object);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callbackContext.error(activity.getString(R.string.tips_plugin_location_fail));
                            }
                        } else {
                            callbackContext.error(activity.getString(R.string.tips_plugin_location_fail));
                        }
                    }

                    @Override
                    public void onFail() throws RemoteException {

                    }
                });
            } catch (RemoteException e) {
                MLog.e(e);
                // A remote failure answers through mCallbackContext, which at this point still
                // holds this call's context.
                handldFetchLocationFaild(activity);
            }
            return true;
        } else if ("startUpdatingLocation".equals(action)) {
            try {
                // Without an argument the interval defaults to 2000; a non-numeric argument yields
                // 0 through optLong.
                long interval = args.length() > 0 ? args.optLong(0) : 2000;
                WebAidlManger.getInterface().getIMap().startUpdatingLocation(interval);
                mCallbackContext.success();
            } catch (Exception e) {
                MLog.e(e);
                mCallbackContext.error(e.toString());
            }
            return true;
        } else if ("stopUpdatingLocation".equals(action)) {
            try {
                WebAidlManger.getInterface().getIMap().stopUpdatingLocation();
            } catch (Exception e) {
                MLog.e(e);
            } finally {
                // Success is sent even when stopping fails, so the page never sees an error for
                // this action.
                mCallbackContext.success();
            }
            return true;
        } else if ("getPois".equals(action)) {
            try {
			    // Positional arguments are keyword, page number, page size, latitude, longitude
			    // and city name; missing ones become empty, zero or NaN.
			    String keyword = args.optString(0);
			    int pageNum = args.optInt(1);
			    int pageSize = args.optInt(2);
			    double latitude = args.optDouble(3);
			    double longitude = args.optDouble(4);
			    String cityName = args.optString(5);
			    WebAidlManger.getInterface().getIMap().poiSearch(keyword, pageNum, pageSize, latitude, longitude, cityName,
                        new IPoiCallback.Stub() {
                            @Override
                            public void onResult(String result) throws RemoteException {
                                // The search result string is passed to the page unchanged.
                                callbackContext.success(result);
                            }
                        });
            } catch (Exception e) {
                MLog.e(e);
                callbackContext.error(e.toString());
            }
            return true;
        }
        return false;
    }

    /**
     * Null-guarded error reply used when the remote location call throws.
     */
    private void handldFetchLocationFaild(Activity activity) {
        if (mCallbackContext != null) {
            mCallbackContext.error(cordova.getActivity().getString(R.string.tips_plugin_location_fail));
        }
    }
}
