/*
 * Stand-in for the Baidu location SDK (com.baidu.location): hands on to Android's LocationManager
 * for the fix and android.location.Geocoder for the address.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Gets fixes from the system location providers and hands them, with the address when asked, to
 * the registered listeners on the main thread.
 */
public class LocationClient {

    private static final long FIX_TIMEOUT_MS = 30000L;

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;
    private LocationListener mPending;

    private final Runnable mRepeat = new Runnable() {
        @Override
        public void run() {
            requestLocation();
        }
    };

    public LocationClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public synchronized void registerLocationListener(BDLocationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        mStarted = true;
        requestLocation();
    }

    public void stop() {
        mStarted = false;
        mMainHandler.removeCallbacks(mRepeat);
        cancelPending();
    }

    /** Asks for one fix now (and, with a scan span, keeps asking while started). */
    public void requestLocation() {
        if (!mStarted) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                locate();
            }
        });
    }

    private void locate() {
        if (mLocationManager == null) {
            deliverFailure();
            return;
        }
        try {
            Location best = null;
            for (String provider : mLocationManager.getProviders(true)) {
                if (!mOption.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
                    continue;
                }
                Location l = mLocationManager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            if (best != null) {
                onFix(best);
                return;
            }
            String provider = pickProvider();
            if (provider == null) {
                deliverFailure();
                return;
            }
            cancelPending();
            final LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (mPending == this) {
                        cancelPending();
                        onFix(location);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            mPending = listener;
            mLocationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mPending == listener) {
                        cancelPending();
                        deliverFailure();
                    }
                }
            }, FIX_TIMEOUT_MS);
        } catch (SecurityException e) {
            deliverFailure();
        }
    }

    private String pickProvider() {
        List<String> enabled = mLocationManager.getProviders(true);
        if (mOption.locationMode != LocationClientOption.LocationMode.Battery_Saving
                && mOption.openGps && enabled.contains(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (mOption.locationMode != LocationClientOption.LocationMode.Device_Sensors
                && enabled.contains(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        if (enabled.contains(LocationManager.PASSIVE_PROVIDER)) {
            return LocationManager.PASSIVE_PROVIDER;
        }
        return null;
    }

    private void cancelPending() {
        if (mPending != null && mLocationManager != null) {
            try {
                mLocationManager.removeUpdates(mPending);
            } catch (SecurityException e) {
                // nothing to remove without the permission
            }
        }
        mPending = null;
    }

    private void onFix(final Location location) {
        final BDLocation result = new BDLocation();
        // Every fix gets TypeNetWorkLocation (161) here, even one from the GPS provider, while the
        // SDK reports satellite fixes as TypeGpsLocation (61).
        result.setLocType(BDLocation.TypeNetWorkLocation);
        result.setLatitude(location.getLatitude());
        result.setLongitude(location.getLongitude());
        result.setAltitude(location.getAltitude());
        if (!mOption.isNeedAddress) {
            deliver(result);
            return;
        }
        // the geocoder blocks, so the address is looked up off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                result.setAddrStr(lookUpAddress(location.getLatitude(), location.getLongitude()));
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(result);
                    }
                });
            }
        }, "LocationClient-geocode").start();
    }

    private String lookUpAddress(double latitude, double longitude) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> list = new Geocoder(mContext, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (list == null || list.isEmpty()) {
                return null;
            }
            Address a = list.get(0);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(a.getAddressLine(i));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private void deliverFailure() {
        BDLocation result = new BDLocation();
        // Every failure gets TypeCriteriaException (62) here, while the SDK also uses other codes,
        // such as 63 for a network failure and 167 for a server error.
        result.setLocType(BDLocation.TypeCriteriaException);
        deliver(result);
    }

    private void deliver(BDLocation result) {
        List<BDLocationListener> copy;
        synchronized (this) {
            copy = new ArrayList<BDLocationListener>(mListeners);
        }
        for (BDLocationListener l : copy) {
            l.onReceiveLocation(result);
        }
        if (mStarted && mOption.scanSpan >= 1000) {
            mMainHandler.removeCallbacks(mRepeat);
            mMainHandler.postDelayed(mRepeat, mOption.scanSpan);
        }
    }
}
