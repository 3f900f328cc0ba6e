/*
 * One queued TCP request: its payload plus send, finish and timeout flags.
 */
package com.pd.cowoutletplugin.network;

public class TcpTaskInfo {
    byte[] data;
    boolean sendData;
    boolean isFinish;
    boolean isTimeOut;

    public TcpTaskInfo(byte[] data) {
        this.data = data;
    }
}
