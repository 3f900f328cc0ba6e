/*
 * Holds one queued outgoing TCP packet and the flags set while it is sent and answered.
 */
package com.pd.plugin.jlm.network;

public class TcpTaskInfo {
	public TcpTaskInfo(byte[] data) {
		super();
		this.data = data;
	}

	byte[] data;

	boolean sendData;

	boolean isFinish;

	boolean isTimeOut;
}
