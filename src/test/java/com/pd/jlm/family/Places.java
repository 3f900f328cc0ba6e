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
    static String street;

    static void at(double lat, double lng, String address) {
        latitude = lat;
        longitude = lng;
        street = address;
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
        List<Address> out = new ArrayList<>();
        if (street != null && Math.abs(lat - latitude) < 1e-4 && Math.abs(lng - longitude) < 1e-4) {
            Address a = new Address(Locale.getDefault());
            a.setAddressLine(0, street);
            out.add(a);
        }
        return out;
    }
}
