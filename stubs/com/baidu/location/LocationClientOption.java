/*
 * Stand-in for the Baidu location SDK (com.baidu.location): hands on to Android's LocationManager
 * for the fix and android.location.Geocoder for the address.
 */
package com.baidu.location;

/** The settings of a LocationClient. */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    boolean openGps;
    String coorType = "gcj02";
    boolean isNeedAddress;
    int scanSpan;

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Kept only; the stand-in gives the coordinates as Android reports them. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    /** Milliseconds between fixes; below 1000 means one fix per request. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
