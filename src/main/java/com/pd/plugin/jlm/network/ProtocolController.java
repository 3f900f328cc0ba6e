/*
 * Base for the transport controllers, holding the payload bytes and device address that subclasses
 * send; setData must be called before a subclass's send methods read data.
 */
package com.pd.plugin.jlm.network;

public abstract class ProtocolController {
    protected byte[] data;
    protected String deviceIp;

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    abstract public void autoMessage();

}
