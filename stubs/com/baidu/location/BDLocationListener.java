/*
 * Stand-in for the Baidu location SDK (com.baidu.location): hands on to Android's LocationManager
 * for the fix and android.location.Geocoder for the address.
 */
package com.baidu.location;

/** Receives the fixes of a LocationClient. */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
