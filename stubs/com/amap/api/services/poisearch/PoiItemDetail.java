// Stand-in for the AMap search SDK: the details of one POI (none is ever produced here).
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
