/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): a plain map stand-in that keeps the map
 * state, markers and info window and draws them simply; no map tiles.
 */
package com.baidu.mapapi;

import android.content.Context;

/** Keeps the application context the map and search classes need. */
public class SDKInitializer {

    private static Context sContext;

    /**
     * This only keeps the context, while the SDK's own initialize also sets up its map engine.
     */
    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }
}
