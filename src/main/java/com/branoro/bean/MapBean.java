/*
 * Wraps the AMap SDK for three jobs: a single location fix handed to a callback, a nearby keyword
 * POI search returned as a JSON string, and continuous location updates posted on EventBus. Each
 * public entry first requests coarse and fine location permission and goes on only when it is
 * granted; otherwise it shows a toast. A one-shot fix uses a local client that is torn down after
 * its first callback. Continuous updates keep their client in a field so stopUpdatingLocation()
 * can end them, and startUpdatingLocation() stops any earlier client first. Both location paths
 * get their options from buildLocationOption().
 */
package com.branoro.bean;

import android.Manifest;
import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.map.sdk.event.UpdatingMapLocationEvent;
import com.branoro.wrap.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide holder for AMap location and POI search. The locationClient field holds the client
 * of startUpdatingLocation(), which stopUpdatingLocation() reaches; each location() call tears
 * down a client of its own.
 */
public class MapBean {
    /**
     * Created lazily by getInstance(); nothing in this class resets it, so it stays for the life
     * of the process.
     */
    private static MapBean instance;
    /**
     * Always the application context taken in getInstance(), so it does not tie the singleton to
     * an activity.
     */
    private Context context;
    /**
     * Each granted location() call overwrites this, and the one-shot listener sets it back to null
     * in its finally block.
     */
    private LocationOnceCallBack onceCallBack;
    private AMapLocationClient locationClient;
    /**
     * Last option object built by either location() or startUpdatingLocation(); each call replaces
     * it.
     */
    private AMapLocationClientOption locationOption;

    /**
     * Set only by successful one-shot fixes, never by the continuous listener.
     */
    AMapLocation lastLocation;

    private MapBean(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context is kept; later calls return the existing instance and ignore
     * their argument.
     */
    public static MapBean getInstance(Context context) {
        if (instance == null) {
            instance = new MapBean(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Asks for permission, then starts a fresh client whose listener reports the first result and
     * releases the client. A fix with error code 0 goes to onResult; a null location or any
     * nonzero code goes to onFail. If permission is denied, only a toast is shown and the callback
     * is never called.
     */
    public void location(final LocationOnceCallBack callBack) {
        RxPermissionsUtils.request(context,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            onceCallBack = callBack;
                            // A local client rather than the locationClient field, so a one-shot
                            // fix does not stop or replace continuous updates that are already
                            // running.
                            final AMapLocationClient onceClient = new AMapLocationClient(context);
                            // The option asks for repeated fixes every 2000 ms, but the finally
                            // block below stops the client after the first callback, so only one
                            // result is delivered.
                            locationOption = buildLocationOption(2000);
                            AMapLocationListener aMapLocationListener = new AMapLocationListener() {
                                @Override
                                public void onLocationChanged(AMapLocation aMapLocation) {
                                    try {
                                        // Error code 0 is the only case treated as success; a null
                                        // location or any nonzero code falls to the else branch
                                        // and calls onFail.
                                        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                                            lastLocation = aMapLocation;
                                            //定位成功回调信息，设置相关消息
                                            if (lastLocation != null) {
                                                if (onceCallBack != null) {
                                                    onceCallBack.onResult(lastLocation);
                                                }
                                            } else {
                                                if (onceCallBack != null) {
                                                    onceCallBack.onFail();
                                                }
                                            }
                                        } else {
                                            //记录错误码
                                            if (aMapLocation != null) {
                                                Log.e("AMapLocation", "onError errorCode:" + aMapLocation.getErrorCode());
                                            }
                                            if (onceCallBack != null) {
                                                onceCallBack.onFail();
                                            }
                                        }
                                    } catch (Exception e) {
                                        // An exception thrown by the caller's callback is logged
                                        // and swallowed; the finally block still releases the
                                        // client.
                                        MLog.e(e);
                                    } finally {
                                        // Runs after every callback, success or failure: stop,
                                        // unregister, destroy, then clear the callback so that a
                                        // late second delivery finds none to call.
                                        onceClient.getLastKnownLocation();
                                        onceClient.stopLocation();
                                        onceClient.unRegisterLocationListener(this);
                                        onceClient.onDestroy();
                                        onceCallBack = null;
                                    }
                                }
                            };
                            onceClient.setLocationListener(aMapLocationListener);
                            onceClient.setLocationOption(locationOption);
                            onceClient.startLocation();
                        } else {
                            // On a denied permission the caller's callback is not invoked at all.
                            ToastBean.getInstance().showToast(R.string.permission_gps_failed);
                        }
                    }
                });
    }

    /**
     * poi 搜索
     *
     * @param keyWord   关键字
     * @param pageSize  poi 搜索的单页数目
     * @param pageNum   poi 搜索页码
     * @param latitude  中心点坐标纬度
     * @param longitude 中心点坐标经度
     * @param city      搜索城市
     * @param callBack  回调
     */
    public void poiSearch(final String keyWord, final int pageSize, final int pageNum, final double latitude, final double longitude, final String city, final POICallBack callBack) {
        // Runs a keyword search limited to the pipe-separated category list below and to the given
        // city, within a radius of 5000 around (latitude, longitude). Results reach callBack as a
        // JSON array string. Nothing is called back on denial, on a null result or on a null POI
        // list.
        RxPermissionsUtils.request(context,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            // 检索参数为城市和关键词
                            PoiSearch.Query query = new PoiSearch.Query(keyWord, "汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|公共设施", city);
                            query.setPageSize(pageSize);// 设置每页最多返回多少条poiitem
                            query.setPageNum(pageNum);//设置查询页码
                            PoiSearch poiSearch = new PoiSearch(context, query);
                            // Setting a bound makes the city keyword query a search around the
                            // given centre.
                            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 5000));//设置周边搜索的中心点以及区域
                            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                                @Override
                                public void onPoiSearched(PoiResult poiResult, int i) {
                                    try {
                                        // The result code argument i is not checked. Any non-null
                                        // result with a non-null POI list reaches the callback, so
                                        // an empty page gives "[]".
                                        if (callBack != null) {
                                            if (poiResult != null) {
                                                ArrayList<PoiItem> pois = poiResult.getPois();
                                                if (pois != null) {
                                                    JSONArray dataArray = new JSONArray();
                                                    for (PoiItem poiItem : pois) {
                                                        JSONObject item = new JSONObject();
                                                        String poiId = poiItem.getPoiId();
                                                        item.put("poiId", poiId);
                                                        // A POI with no coordinates makes the next line
                                                        // throw; the catch below logs it and the callback is
                                                        // skipped for the whole page.
                                                        LatLonPoint latLonPoint = poiItem.getLatLonPoint();
                                                        item.put("longitude", latLonPoint.getLongitude());
                                                        item.put("latitude", latLonPoint.getLatitude());
                                                        // The parts are joined with no separator: province
                                                        // A, city B, district C and snippet D give "ABCD",
                                                        // and a null part appears as the text null.
                                                        item.put("address", poiItem.getProvinceName()
                                                                + poiItem.getCityName()
                                                                + poiItem.getAdName()
                                                                + poiItem.getSnippet());
                                                        item.put("province", poiItem.getProvinceName());
                                                        item.put("city", poiItem.getCityName());
                                                        item.put("citycode", poiItem.getCityCode());
                                                        item.put("title", poiItem.getTitle());
                                                        dataArray.put(item);
                                                    }
                                                    callBack.onResult(dataArray.toString());
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        MLog.e(e);
                                    }
                                }

                                @Override
                                public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int i) {

                                }
                            });//设置数据返回的监听器
                            // Returns at once; the listener above runs later when results arrive.
                            poiSearch.searchPOIAsyn();//开始搜索

                        } else {
                            ToastBean.getInstance().showToast(R.string.permission_gps_failed);
                        }
                    }
                });
    }

    /**
     * Starts continuous updates every min milliseconds and posts each fix or error as an
     * UpdatingMapLocationEvent carrying a JSON string. Success gives coordinates and address
     * fields, and errors give only errorInfo. Updates run until stopUpdatingLocation() or the next
     * call to this method.
     */
    public void startUpdatingLocation(final long min) {
        RxPermissionsUtils.request(context,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            // Stops and destroys any client already held in the field before replacing it.
                            stopUpdatingLocation();
                            locationClient = new AMapLocationClient(context);
                            // min becomes the option's update interval in milliseconds.
                            locationOption = buildLocationOption(min);
                            //设置定位监听
                            locationClient.setLocationListener(new AMapLocationListener() {
                                @Override
                                public void onLocationChanged(AMapLocation aMapLocation) {
                                    try {
                                        JSONObject obj = new JSONObject();
                                        if (aMapLocation == null) {
                                            obj.put("errorInfo", "OnError location is null");
                                        } else {
                                            // Code 0 posts coordinates and address parts. Code 4
                                            // and every other nonzero code post only errorInfo;
                                            // other codes are also logged, and code 4 is not.
                                            if (aMapLocation.getErrorCode() == 0) {
                                                obj.put("longitude", aMapLocation.getLongitude());
                                                obj.put("latitude", aMapLocation.getLatitude());
                                                obj.put("address", aMapLocation.getAddress());
                                                obj.put("province", aMapLocation.getProvince());
                                                obj.put("city", aMapLocation.getCity());
                                                obj.put("citycode", aMapLocation.getCityCode());
                                                obj.put("district", aMapLocation.getDistrict());
                                                obj.put("street", aMapLocation.getRoad());
                                                EventBus.getDefault().post(new UpdatingMapLocationEvent(obj.toString()));
                                            } else if (aMapLocation.getErrorCode() == 4) {
                                                obj.put("errorInfo", aMapLocation.getErrorInfo());
                                                EventBus.getDefault().post(new UpdatingMapLocationEvent(obj.toString()));
                                            } else {
                                                //记录错误码，并发送错误信息
                                                Log.e("AMapLocation", "onError errorCode:" + aMapLocation.getErrorCode());
                                                obj.put("errorInfo", aMapLocation.getErrorInfo());
                                                EventBus.getDefault().post(new UpdatingMapLocationEvent(obj.toString()));
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // A JSONException skips the post for this fix only; later
                                        // fixes still arrive through the same listener.
                                        e.printStackTrace();
                                    }
                                }
                            });
                            locationClient.setLocationOption(locationOption);
                            locationClient.startLocation();
                        } else {
                            ToastBean.getInstance().showToast(R.string.permission_gps_failed);
                        }
                    }
                });
    }

    /**
     * Stops before destroying, then clears the field so a later call does not act on the destroyed
     * client.
     */
    public void stopUpdatingLocation() {
        // With no client, this only sets the field to null. An exception from the SDK is logged
        // and swallowed, and the field then keeps its old value.
        try {
            if (locationClient != null) {
                locationClient.stopLocation();
            }
            if (locationClient != null) {
                locationClient.onDestroy();
            }
            locationClient = null;
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * Returns a new option object on each call; min is the interval in milliseconds. For example,
     * location() passes 2000, which asks for a fix every 2 s, but its listener stops the client
     * after the first one.
     */
    private AMapLocationClientOption buildLocationOption(long min) {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
        //获取地址信息
        mOption.setNeedAddress(true);
        //设置不只定位一次
        mOption.setOnceLocation(false);
        //设置强制刷新WIFI
        mOption.setWifiActiveScan(true);
        //不允许模拟位置
        mOption.setMockEnable(false);
        //设置连续定位间隔
        mOption.setInterval(min);
        return mOption;
    }

    /**
     * Receives the outcome of location(): onResult with a fix whose error code is 0, onFail
     * otherwise.
     */
    public interface LocationOnceCallBack {
        void onResult(AMapLocation amapLocation);

        void onFail();
    }

    /**
     * Receives one page of search results as a JSON array string with the keys poiId, longitude,
     * latitude, address, province, city, citycode and title.
     */
    public interface POICallBack {
        void onResult(String json);
    }
}
