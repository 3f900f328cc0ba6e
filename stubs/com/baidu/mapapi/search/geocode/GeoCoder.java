/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): a plain map stand-in that keeps the map
 * state, markers and info window and draws them simply; no map tiles.
 */
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * Looks addresses up through android.location.Geocoder on a worker thread and answers on the
 * main thread.
 */
public class GeoCoder {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * Only forward lookups exist here: there is no reverseGeoCode, so onGetReverseGeoCodeResult is
     * never called, unlike the Baidu GeoCoder.
     */
    public boolean geocode(final GeoCodeOption option) {
        final Context context = SDKInitializer.getContext();
        if (destroyed || context == null || option == null || option.address == null) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GeoCodeResult result = new GeoCodeResult();
                result.address = option.address;
                String query = option.city == null || option.city.isEmpty()
                        ? option.address : option.address + ", " + option.city;
                try {
                    List<Address> list = Geocoder.isPresent()
                            ? new Geocoder(context).getFromLocationName(query, 1) : null;
                    if (list == null || list.isEmpty() || !list.get(0).hasLatitude()) {
                        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                    } else {
                        // These coordinates come from the platform Geocoder as it gives them,
                        // while Baidu's geocoding service returns BD09 coordinates.
                        result.location = new LatLng(list.get(0).getLatitude(), list.get(0).getLongitude());
                    }
                } catch (Exception e) {
                    result.error = SearchResult.ERRORNO.NETWORK_ERROR;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed && listener != null) {
                            listener.onGetGeoCodeResult(result);
                        }
                    }
                });
            }
        }, "GeoCoder").start();
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
