// Stand-in for the AMap 3D map SDK's AMap: the map engine is not available here, so nothing is
// drawn. The map still drives its LocationSource as the SDK does (activate when "my location" is
// enabled or the map resumes, deactivate when it is disabled or destroyed), and keeps markers and
// the last location fix.
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public static final int LOCATION_TYPE_SHOW = 0;
    public static final int LOCATION_TYPE_LOCATE = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private boolean active;
    private int myLocationType = LOCATION_TYPE_SHOW;
    private float zoom = 10;
    private OnMapClickListener onMapClickListener;
    Location myLocation;

    private final LocationSource.OnLocationChangedListener locationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            myLocation = location;
        }
    };

    AMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setLocationSource(LocationSource source) {
        if (active && locationSource != null) {
            locationSource.deactivate();
            active = false;
        }
        locationSource = source;
        activateIfEnabled();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            activateIfEnabled();
        } else {
            deactivate();
        }
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    public void moveCamera(CameraUpdate update) {
        zoom = update.zoom;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void clear() {
        markers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    void activateIfEnabled() {
        if (myLocationEnabled && locationSource != null && !active) {
            active = true;
            locationSource.activate(locationListener);
        }
    }

    void deactivate() {
        if (active && locationSource != null) {
            active = false;
            locationSource.deactivate();
        }
    }
}
