/*
 * Public fields for an error code and the AC and USB on/off states.
 */
package com.pd.cowoutletplugin.entity;

public class OperateOnOffResult {
    public int errorCode;
    public boolean acOnOff;
    public boolean usbOnOff;
}
