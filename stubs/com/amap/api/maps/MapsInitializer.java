// Stand-in for the AMap 3D map SDK: the native map engine is not available here, so there is
// nothing to initialise.
package com.amap.api.maps;

import android.content.Context;
import android.util.Log;

public class MapsInitializer {

    public static void initialize(Context context) {
        Log.w("MapsInitializer", "AMap 3D map engine is not available");
    }
}
