/*
 * Exposes MapBean's location and POI search to Binder callers. Results from MapBean's own
 * callbacks are forwarded to the caller's callback. A null caller callback is skipped, and a
 * RemoteException during delivery is printed, not propagated.
 */
package com.branoro.web.impl;

import android.os.RemoteException;

import com.amap.api.location.AMapLocation;
import com.branoro.bean.MapBean;
import com.branoro.commonui.CommonApplication;
import com.branoro.web.IMap;
import com.branoro.web.cb.IMapOnceCallback;
import com.branoro.web.cb.IPoiCallback;

public class IMapImpl extends IMap.Stub {

    @Override
    public void stopUpdatingLocation() throws RemoteException {
        MapBean.getInstance(CommonApplication.getApp()).stopUpdatingLocation();
    }

    @Override
    public void location(final IMapOnceCallback callback) throws RemoteException {
        // Each field of the one-shot location result is sent as a separate primitive or string, so
        // the AMapLocation itself never crosses the binder.
        MapBean.getInstance(CommonApplication.getApp()).location(new MapBean.LocationOnceCallBack() {
            @Override
            public void onResult(AMapLocation location) {
                try {
                    if (callback != null)
                        callback.onResult(location.getLongitude(), location.getLatitude(), location.getAddress(),location.getProvince(),location.getCity(),
                                location.getCityCode(), location.getDistrict(),location.getRoad());
                } catch (RemoteException e) {
                    // Delivery failures are only printed, and the location result is dropped.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail() {
                try {
                    // A failed location is reported to the caller through onFail, with no details.
                    if (callback != null)
                        callback.onFail();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * @param interval 定时间隔，更新位置
     */
    @Override
    public void startUpdatingLocation(long interval) throws RemoteException {
        // The interval is passed unchanged to MapBean. stopUpdatingLocation ends the updates.
        MapBean.getInstance(CommonApplication.getApp()).startUpdatingLocation(interval);
    }


    @Override
    public void poiSearch(String key, int pageindex, int pagesize, double latitude, double longitude, String location, final IPoiCallback callback) throws RemoteException {
        // MapBean takes the page size before the page number
        MapBean.getInstance(CommonApplication.getApp()).poiSearch(key, pagesize, pageindex, latitude, longitude, location,new MapBean.POICallBack() {
            @Override
            public void onResult(String str) {
                try {
                    // The search result reaches the caller as the single string MapBean produced,
                    // not parsed here.
                    if (callback != null)
                        callback.onResult(str);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
