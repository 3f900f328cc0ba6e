/*
 * Stands in for Android's Geocoder under Robolectric, answering from one place held in static
 * fields. Every Geocoder the app creates sees that place until the next call to at or here. A
 * forward lookup turns the address back into the place's coordinates, and a reverse lookup turns
 * the coordinates into the address line. Each lookup gives at most one result and an empty list
 * while no address is set. here also gives the location manager a last-known GPS fix at the same
 * point.
 */
package com.pd.jlm.family;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The phone's geocoder for a run: the address a run sets for the place it is at. */
@Implements(Geocoder.class)
public class Places {

    static double latitude;
    static double longitude;
    /**
     * A null street means no place is set, so every lookup answers empty.
     */
    static String street;

    static void at(double lat, double lng, String address) {
        latitude = lat;
        longitude = lng;
        street = address;
    }

    @Implementation
    protected static boolean isPresent() {
        // Geocoder.isPresent() reports true under the test.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        List<Address> out = new ArrayList<>();
        // A name matches when it begins with the set address, so text after it still finds the
        // place; max is never looked at.
        if (street != null && name.startsWith(street)) {
            Address a = new Address(Locale.getDefault());
            a.setLatitude(latitude);
            a.setLongitude(longitude);
            out.add(a);
        }
        return out;
    }

    /** The phone is here: its location provider's last fix, and this address for it. */
    static void here(double lat, double lng, String address) {
        at(lat, lng, address);
        org.robolectric.Shadows.shadowOf(com.pd.jlm.AppHost.app()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager lm = (android.location.LocationManager) com.pd.jlm.AppHost.app()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        // Location and the GPS provider are switched on, and then the fix becomes that provider's
        // last known location.
        org.robolectric.Shadows.shadowOf(lm).setLocationEnabled(true);
        org.robolectric.Shadows.shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        org.robolectric.Shadows.shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
        List<Address> out = new ArrayList<>();
        // Coordinates match within 1e-4 degrees on each axis: 31.23005 against a set 31.23
        // matches, while 31.2302 does not.
        if (street != null && Math.abs(lat - latitude) < 1e-4 && Math.abs(lng - longitude) < 1e-4) {
            Address a = new Address(Locale.getDefault());
            a.setAddressLine(0, street);
            out.add(a);
        }
        return out;
    }
}
