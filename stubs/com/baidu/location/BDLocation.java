/*
 * Stand-in for the Baidu location SDK (com.baidu.location): hands on to Android's LocationManager
 * for the fix and android.location.Geocoder for the address.
 */
package com.baidu.location;

/** One location result: coordinates (WGS84 as Android gives them), altitude, address and result type. */
public class BDLocation {

    /** A fix from satellites. */
    public static final int TypeGpsLocation = 61;
    /** No fix could be made (no provider, no permission, or time-out). */
    public static final int TypeCriteriaException = 62;
    /** A fix was made; the app treats this type as success. */
    public static final int TypeNetWorkLocation = 161;

    private int locType = TypeCriteriaException;
    private double latitude;
    private double longitude;
    private double altitude;
    private String addrStr;

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }
}
