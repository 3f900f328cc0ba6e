/*
 * Holds the device address and payload bytes shared by the TCP and UDP send controllers.
 */
package com.pd.cowoutletplugin.network;

public abstract class ProtocolController {
	protected String deviceIp;
	protected byte[] data;
	public abstract void autoMessage();
	public void setData(byte[] data) {
		this.data = data;
	}
	public void setDeviceIp(String deviceIp){
		this.deviceIp = deviceIp;
	}
}
