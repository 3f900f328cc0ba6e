/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): a plain map stand-in that keeps the map
 * state, markers and info window and draws them simply; no map tiles.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A picture shown above a map point, yOffset pixels off it (negative is up). */
public class InfoWindow {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }

    final BitmapDescriptor bitmap;
    final LatLng position;
    final int yOffset;
    final OnInfoWindowClickListener listener;

    public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
        this.bitmap = bitmap;
        this.position = position;
        this.yOffset = yOffset;
        this.listener = listener;
    }
}
