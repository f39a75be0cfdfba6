// Stand-in for the AMap search SDK's PoiSearch: AMap's POI web service is not available here. The
// places this machine knows (addPlace, the location stand-in's map) are searched instead: keyword in
// title or snippet, within the bound's radius, one page (pageNum from 1) of pageSize; with no places
// known a search answers on the main thread with no result and the error code NOT_AVAILABLE.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    /** AMap's "unknown error" code. */
    public static final int NOT_AVAILABLE = 1900;
    public static final int SUCCESS = 1000;

    private static final List<PoiItem> PLACES = new ArrayList<>();

    /** A place the location stand-in knows (tests, start command). */
    public static synchronized void addPlace(PoiItem place) {
        PLACES.add(place);
    }

    public static synchronized void clearPlaces() {
        PLACES.clear();
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    public static class Query {
        private final String query;
        /**
         * search() reads only the keyword, so the category and city kept here never narrow the
         * results, whereas AMap's service filters by them.
         */
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        // Matching runs on the calling thread before anything is posted, and only the callback
        // waits for the main looper; AMap's SDK runs the search itself off the caller's thread.
        final PoiResult result = search();
        if (result == null) {
            Log.w("PoiSearch", "AMap POI search is not available");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, result == null ? NOT_AVAILABLE : SUCCESS);
                }
            }
        });
    }

    private PoiResult search() {
        ArrayList<PoiItem> found = new ArrayList<>();
        synchronized (PoiSearch.class) {
            if (PLACES.isEmpty()) {
                return null;
            }
            for (PoiItem place : PLACES) {
                String text = place.getTitle() + " " + place.getSnippet();
                if ((query.query == null || text.toLowerCase().contains(query.query.toLowerCase()))
                        && (bound == null || metres(bound.center, place.getLatLonPoint()) <= bound.radiusInMeters)) {
                    found.add(place);
                }
            }
        }
        int size = Math.max(query.pageSize, 1);
        int from = (Math.max(query.pageNum, 1) - 1) * size;
        ArrayList<PoiItem> page = new ArrayList<>();
        for (int i = from; i < found.size() && i < from + size; i++) {
            page.add(found.get(i));
        }
        return new PoiResult(page);
    }

    private static double metres(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(h));
    }
}
