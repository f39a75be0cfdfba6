/*
 * Shows one shared location on an AMap map with a marker and offers a button that hands the point
 * to any installed map app. The coordinates are read from the intent once in onCreate and reused
 * by the button. Each lifecycle callback is forwarded to the MapView, which needs them to draw the
 * map and to free its resources.
 */
package com.branoro.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

import java.util.Locale;

/**
 * 位置消息: shows the shared location (extras "lat" and "lon") on the map and hands navigation to
 * a map app on the phone.
 */
public class NavigationActivity extends McBaseActivity {
    private MapView mapView;
    private double latitude;
    private double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0, so an intent without coordinates puts the marker at 0,0
        // rather than failing.
        latitude = getIntent().getDoubleExtra("lat", 0);
        longitude = getIntent().getDoubleExtra("lon", 0);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mapView = new MapView(this);
        // Height 0 with weight 1 lets the map take all the height left over after the button,
        // which keeps its own content height.
        root.addView(mapView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button navigate = new Button(this);
        // Both coordinates are shown with six decimals, e.g. 39.9 and 116.4 become "39.900000,
        // 116.400000"; Locale.US keeps the decimal mark a dot.
        navigate.setText(String.format(Locale.US, "%.6f, %.6f", latitude, longitude));
        navigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigate();
            }
        });
        root.addView(navigate, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        // The MapView must receive onCreate with the saved state before its map is fetched and
        // drawn on below.
        mapView.onCreate(savedInstanceState);
        AMap map = mapView.getMap();
        map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)));
        map.moveCamera(CameraUpdateFactory.zoomTo(16));
    }

    /**
     * Opens the location in a map app (geo: URI).
     */
    void navigate() {
        // The centre and the query carry the same point; %f under Locale.US writes a dot as the
        // decimal mark whatever the phone's language.
        Uri uri = Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%f,%f", latitude, longitude, latitude, longitude));
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // When no app can open geo URIs, the user sees the URI text and the activity stays
            // open.
            Toast.makeText(this, uri.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // Pause and destroy reach the map before the activity's own teardown, the reverse of the
        // order used in resume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}
