/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): a plain map stand-in that keeps the map
 * state, markers and info window and draws them simply; no map tiles.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Converts between map points and view pixels: a flat (equirectangular) projection around the
 * map centre, 256 * 2^zoom pixels for 360 degrees.
 */
public class Projection {

    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    private double pixelsPerDegree() {
        return 256.0 * Math.pow(2, map.status.zoom) / 360.0;
    }

    public Point toScreenLocation(LatLng latLng) {
        double ppd = pixelsPerDegree();
        int x = (int) Math.round(map.width / 2.0 + (latLng.longitude - map.status.target.longitude) * ppd);
        int y = (int) Math.round(map.height / 2.0 - (latLng.latitude - map.status.target.latitude) * ppd);
        return new Point(x, y);
    }

    public LatLng fromScreenLocation(Point point) {
        double ppd = pixelsPerDegree();
        double lng = map.status.target.longitude + (point.x - map.width / 2.0) / ppd;
        double lat = map.status.target.latitude - (point.y - map.height / 2.0) / ppd;
        return new LatLng(lat, lng);
    }
}
