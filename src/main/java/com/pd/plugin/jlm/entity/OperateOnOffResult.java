/*
 * Holds an error code plus the usbOnOff and acOnOff flags.
 */
package com.pd.plugin.jlm.entity;

/**
 * 插座控制结果.
 */
public class OperateOnOffResult {
    /** 错误码 */
    public int errorCode;
    public boolean usbOnOff;
    public boolean acOnOff;
}
