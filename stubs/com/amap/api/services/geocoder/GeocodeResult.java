// Stand-in for the AMap search SDK: a geocoding answer (none is ever produced here).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
