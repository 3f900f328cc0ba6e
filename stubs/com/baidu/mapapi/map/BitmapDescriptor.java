/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): a plain map stand-in that keeps the map
 * state, markers and info window and draws them simply; no map tiles.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/** A picture drawn on the map (marker icon or info window). */
public class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
