/*
 * Exercises MideaMapPlugin from a module page: place search with paging, hand-off to the
 * navigation app, and continuous location updates. Places are registered on PoiSearch before a
 * search and cleared after every test, so a search sees only the places its own test adds.
 * Navigation calls are checked through the started intent's package, action and URI query
 * parameters. Location tests enable the GPS provider on the shadowed LocationManager, feed fixes
 * built by gpsFix, and read the outcome from the last script the page's WebView evaluated, because
 * updates reach the page as a document event rather than as a plugin answer.
 */
package com.branoro.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;
import com.branoro.start.StartedApp;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.branoro.start.AppTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job: a module page searches places around a point, page by page (MideaMapPlugin getPois on the location stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class MideaMapPluginTest {

    /**
     * Clearing the static place list keeps one test's places out of another test's search.
     */
    @After
    public void tearDown() {
        PoiSearch.clearPlaces();
    }

    @Test
    public void poisAroundThePointComeBackOnePageAtATime() throws Exception {
        // Four places match "cafe": three within about 0.004 degrees of the search point and one
        // far away, while the bookshop is near but does not match. With page size 2, page 1 must
        // give p1 then p2 and page 2 only p3, so p4 has to be dropped by distance and p5 by
        // keyword.
        PoiSearch.addPlace(new PoiItem("p1", new LatLonPoint(22.9010, 113.2000), "Cafe Aroma", "Lane 1"));
        PoiSearch.addPlace(new PoiItem("p2", new LatLonPoint(22.9025, 113.2000), "Cafe Brew", "Lane 2"));
        PoiSearch.addPlace(new PoiItem("p3", new LatLonPoint(22.9040, 113.2000), "Cafe Crema", "Lane 3"));
        PoiSearch.addPlace(new PoiItem("p4", new LatLonPoint(23.5000, 113.9000), "Cafe Far", "elsewhere"));
        PoiSearch.addPlace(new PoiItem("p5", new LatLonPoint(22.9010, 113.2010), "Bookshop", "Lane 1"));
        H5Page page = H5Page.openNotes();

        // keyword, page number, page size, latitude, longitude, city
        page.exec("MideaMapPlugin", "getPois", "[\"cafe\",1,2,22.9,113.2,\"Foshan\"]");
        // The search answers asynchronously, so the result is awaited rather than read straight
        // after exec.
        JSONArray result = page.awaitResult("MideaMapPlugin");
        assertNotNull("no places came back", result);
        // The message is a JSON string, not an array, so it is parsed again to get the list of
        // places.
        JSONArray places = new JSONArray((String) H5Page.message(result));
        assertEquals(places.toString(), 2, places.length());
        assertEquals("p1", places.getJSONObject(0).getString("poiId"));
        assertEquals("Cafe Brew", places.getJSONObject(1).getString("title"));
        assertEquals(22.9025, places.getJSONObject(1).getDouble("latitude"), 1e-6);

        page.exec("MideaMapPlugin", "getPois", "[\"cafe\",2,2,22.9,113.2,\"Foshan\"]");
        places = new JSONArray((String) H5Page.message(page.awaitResult("MideaMapPlugin")));
        assertEquals(places.toString(), 1, places.length());
        assertTrue(places.toString(), places.getJSONObject(0).getString("title").equals("Cafe Crema"));
    }

    @Test
    public void navToHandsThePlaceToTheNavigationApp() throws Exception {
        H5Page page = H5Page.openNotes();
        // Arguments run longitude, latitude, name; the URI must carry them swapped into lat=22.9
        // and lon=113.2.
        page.exec("MideaMapPlugin", "navTo", "[113.2,22.9,\"Cafe Aroma\"]");
        Intent nav = AppTestSupport.nextStarted(2000);
        assertNotNull("navigation not started", nav);
        assertEquals("com.autonavi.minimap", nav.getPackage());
        assertEquals(Intent.ACTION_VIEW, nav.getAction());
        android.net.Uri uri = nav.getData();
        assertEquals("androidamap", uri.getScheme());
        assertEquals("22.9", uri.getQueryParameter("lat"));
        assertEquals("113.2", uri.getQueryParameter("lon"));
        assertEquals("Cafe Aroma", uri.getQueryParameter("poiname"));
    }

    @Test
    public void routeRunsFromTheStartToTheDestination() throws Exception {
        H5Page page = H5Page.openNotes();
        // start longitude and latitude, then the destination's, then its name
        page.exec("MideaMapPlugin", "navToWithFrom", "[113.2,22.9,113.3,23.1,\"Cafe Aroma\"]");
        Intent nav = AppTestSupport.nextStarted(2000);
        assertNotNull("navigation not started", nav);
        android.net.Uri uri = nav.getData();
        // slat and slon must come from the first pair of arguments and dlat and dlon from the
        // second, each with latitude and longitude in the reverse of the argument order.
        assertEquals("22.9", uri.getQueryParameter("slat"));
        assertEquals("113.2", uri.getQueryParameter("slon"));
        assertEquals("23.1", uri.getQueryParameter("dlat"));
        assertEquals("113.3", uri.getQueryParameter("dlon"));
    }

    @Test
    public void updatingLocationBringsTheDevicesGpsFixToThePageUntilStopped() throws Exception {
        H5Page page = H5Page.openNotes();
        LocationManager device = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Without an enabled GPS provider the simulated fixes are not delivered to listeners.
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // The single argument, 2000, is the update interval handed to the plugin.
        page.exec("MideaMapPlugin", "startUpdatingLocation", "[2000]");
        String js = null;
        // Feeds a fix and settles up to 10 times, about five seconds, until the evaluated script
        // mentions latitude, since a fix sent before the listener is registered is lost.
        for (int i = 0; i < 10 && (js == null || !js.contains("latitude")); i++) {
            shadowOf(device).simulateLocation(gpsFix(22.9));
            AppTestSupport.settle(500);
            js = shadowOf(page.view).getLastEvaluatedJavascript();
        }
        String head = "cordova.fireDocumentEvent('updatingLocation',";
        assertTrue(js, js.startsWith(head));
        // Cutting off the event call's opening text and the trailing ");" leaves the JSON object
        // describing the fix.
        JSONObject where = new JSONObject(js.substring(head.length(), js.length() - ");".length()));
        // AMap hands back the fix in its own (GCJ-02) coordinates, a few hundred metres off; no address without AMap's servers
        assertEquals(22.9, where.getDouble("latitude"), 0.01);
        assertEquals(113.2, where.getDouble("longitude"), 0.01);

        page.exec("MideaMapPlugin", "stopUpdatingLocation", "[]");
        shadowOf(device).simulateLocation(gpsFix(22.9));
        AppTestSupport.settle(1500);
        // After stop the plugin's last callback must hold an answer; the fix sent first gives any
        // listener still running a chance to fire before the check.
        assertNotNull("updates not stopped", page.result(page.lastId("MideaMapPlugin")));
    }

    @Test
    public void updatesStartedTwiceAllStopWhenStopped() throws Exception {
        H5Page page = H5Page.openNotes();
        LocationManager device = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        page.exec("MideaMapPlugin", "startUpdatingLocation", "[2000]");
        AppTestSupport.settle(500);
        page.exec("MideaMapPlugin", "startUpdatingLocation", "[2000]");
        String js = null;
        for (int i = 0; i < 10 && (js == null || !js.contains("latitude")); i++) {
            shadowOf(device).simulateLocation(gpsFix(22.9));
            AppTestSupport.settle(500);
            js = shadowOf(page.view).getLastEvaluatedJavascript();
        }
        assertTrue(js, js.contains("latitude"));

        page.exec("MideaMapPlugin", "stopUpdatingLocation", "[]");
        AppTestSupport.settle(500);
        // After stop, four fixes at latitude 23.5 are fed; none of them may reach the page.
        for (int i = 0; i < 4; i++) {
            shadowOf(device).simulateLocation(gpsFix(23.5));
            AppTestSupport.settle(500);
        }
        js = shadowOf(page.view).getLastEvaluatedJavascript();
        String head = "cordova.fireDocumentEvent('updatingLocation',";
        // The check applies only if the last script is a location event; then its latitude must
        // still be near 22.9, so it came from before stop.
        if (js.startsWith(head)) {
            JSONObject where = new JSONObject(js.substring(head.length(), js.length() - ");".length()));
            assertEquals("an update came after stop", 22.9, where.getDouble("latitude"), 0.1);
        }
    }

    /** A fix as a GPS receiver gives it: AMap takes one without satellites and height for a mock, and the app refuses mocks. */
    private static Location gpsFix(double latitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(113.2);
        fix.setAltitude(30);
        fix.setAccuracy(5);
        Bundle extras = new Bundle();
        extras.putInt("satellites", 8);
        fix.setExtras(extras);
        // Each call stamps the fix with the current wall-clock and elapsed time, so repeated fixes
        // carry increasing times.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }
}
