// Stand-in for the AMap search SDK's GeocodeSearch: AMap's geocoding web service is not available
// here, so a request is only logged and no answer is delivered.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.util.Log;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        Log.w("GeocodeSearch", "AMap reverse geocoding is not available");
    }
}
