/*
 * Shows a map around the device location, lets the user tap a point, and returns a position and
 * address to the caller. Because this activity registers itself as the map's LocationSource, the
 * map calls activate. activate starts a high-accuracy location client, whose fixes arrive in
 * onLocationChanged and are kept in aml. A tap records the point in latLng and markAml, clears the
 * map and starts an asynchronous reverse geocode; onRegeocodeSearched then adds a marker and
 * address, but only for the latest tap. The delivery menu item calls clickDelivery, which returns
 * the tapped point if there is one, or else the last fix.
 */
package com.branoro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.branoro.common.sdk.log.MLog;
import com.branoro.connect.R;

/**
 * 地图位置展示和选择
 */

public class LocationActivity extends McBaseActivity implements AMapLocationListener, LocationSource, GeocodeSearch.OnGeocodeSearchListener {
    @BindView(R.id.location_errInfo_text)
    TextView location_errInfo_text;
    @BindView(R.id.map)
    MapView mapView;

    private AMap aMap;
    /**
     * Kept so that afterViews can pass it to mapView.onCreate.
     */
    private Bundle savedInstanceState;
    /**
     * Set by activate and cleared by deactivate; while it is null, incoming fixes are ignored.
     */
    private OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    private double lat;
    private double lon;
    private GeocodeSearch geocoderSearch;
    /**
     * Last successful fix; clickDelivery falls back to it when nothing was tapped.
     */
    protected AMapLocation aml;
    /**
     * The tapped point. Its address is filled in only when the matching geocode reply arrives.
     */
    protected AMapLocation markAml;
    /**
     * Latest tapped coordinates, used to drop geocode replies that belong to earlier taps.
     */
    LatLng latLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        setContentView(R.layout.activity_location);
        ButterKnife.bind(this);
        afterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.delivery, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delivery) {
            clickDelivery();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * If map setup throws, the trace is printed and aMap may stay null. The screen still opens and
     * clickDelivery still works.
     */
    void afterViews() {
        getCustomActionBar().setTitle(context.getString(R.string.position));
        try {
            MapsInitializer.initialize(this);
            mapView.onCreate(savedInstanceState);
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void init() {
        // The null check makes the setup run only once.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
    }

    private void setUpMap() {
        geocoderSearch = new GeocodeSearch(context);
        geocoderSearch.setOnGeocodeSearchListener(this);
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
        uiSettings.setMyLocationButtonEnabled(false);
        // Registering this activity as the location source and enabling my-location is what leads
        // the map to call activate.
        aMap.setLocationSource(this);
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));

        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                lat = latLng.latitude;
                lon = latLng.longitude;
                Location location = new Location(Context.ACCESSIBILITY_SERVICE);
                location.setLatitude(lat);
                location.setLongitude(lon);
                // markAml is replaced on each tap, so an address from an earlier tap never carries
                // over.
                markAml = new AMapLocation(Context.ACCESSIBILITY_SERVICE);
                markAml.setLatitude(lat);
                markAml.setLongitude(lon);
                // Clearing removes the previous marker before the new reply adds one.
                aMap.clear();
                // Recorded before the request goes out so that the reply can be matched against
                // it.
                LocationActivity.this.latLng = latLng;
                LatLonPoint latLonPoint = new LatLonPoint(lat, lon);
                RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                        GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
                geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Pausing stops and destroys the location client, so no fixes arrive while the screen is
        // hidden.
        deactivate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // After onPause the client is already null, and this check keeps the call from running on
        // a null client.
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Error code 0 means success: the fix goes to the map's listener and is saved in aml. Any
        // other code shows the failure string, the code, a colon and the error info in
        // location_errInfo_text.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                location_errInfo_text.setVisibility(View.GONE);
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                aml = amapLocation;
            } else {
                String errorText = getString(R.string.mc_hit_location_failed) + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                MLog.e("AmapErr", errorText);
                location_errInfo_text.setVisibility(View.VISIBLE);
                location_errInfo_text.setText(errorText);
            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // A client is created only when none exists, so a repeat call just swaps the listener.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(context);
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mlocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        // Nulling the client lets the next activate build a fresh one.
        mlocationClient = null;
    }

    @Override
    public void onGeocodeSearched(GeocodeResult arg0, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // The marker takes the latest tapped latLng, and its address is copied into markAml for
        // the result. Failed replies and replies for earlier taps are ignored.
        if (result == null || result.getRegeocodeAddress() == null || result.getRegeocodeQuery() == null) {
            return;
        }
        // Exact double comparison works because the query point was built from the same lat and
        // lon values as latLng.
        LatLonPoint point = result.getRegeocodeQuery().getPoint();
        if (latLng == null || markAml == null || point == null
                || point.getLatitude() != latLng.latitude || point.getLongitude() != latLng.longitude) {
            return;
        }
        String address = result.getRegeocodeAddress().getFormatAddress();
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title(getString(R.string.mc_title_location_now));
        markerOptions.snippet(address);
        markerOptions.icon(BitmapDescriptorFactory
                .fromResource(R.drawable.ic_mark_location)).draggable(true);
        // The info window shows the title and the address snippet together.
        aMap.addMarker(markerOptions).showInfoWindow();
        // Stored so that clickDelivery returns the address along with the tapped coordinates.
        markAml.setAddress(address);
    }


    /**
     * A tapped point wins over the device fix. If neither exists, the intent carries no extras but
     * the result is still RESULT_OK, and in every case the screen closes.
     */
    void clickDelivery() {
        Intent intent = new Intent();
        if (markAml != null) {
            intent.putExtra("latitude", markAml.getLatitude());
            intent.putExtra("longitude", markAml.getLongitude());
            intent.putExtra("address", markAml.getAddress());
        } else if (aml != null) {
            intent.putExtra("latitude", aml.getLatitude());
            intent.putExtra("longitude", aml.getLongitude());
            intent.putExtra("address", aml.getAddress());
        }
        setResult(Activity.RESULT_OK, intent);
        finish();

    }
}
