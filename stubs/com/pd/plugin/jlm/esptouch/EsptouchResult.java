/*
 * Stand-in for the result class of the Espressif ESP-Touch (smart config) library, which no
 * Maven registry serves: the outcome of one provisioning run.
 */
package com.pd.plugin.jlm.esptouch;

import java.net.InetAddress;

public class EsptouchResult implements IEsptouchResult {

    private final boolean mIsSuc;
    private final String mBssid;
    private final InetAddress mInetAddress;
    private final boolean mIsCancelled;

    public EsptouchResult(boolean isSuc, String bssid, InetAddress inetAddress, boolean isCancelled) {
        mIsSuc = isSuc;
        mBssid = bssid;
        mInetAddress = inetAddress;
        mIsCancelled = isCancelled;
    }

    @Override
    public String getBssid() {
        return mBssid;
    }

    @Override
    public boolean isSuc() {
        return mIsSuc;
    }

    @Override
    public boolean isCancelled() {
        return mIsCancelled;
    }

    @Override
    public InetAddress getInetAddress() {
        return mInetAddress;
    }

    @Override
    public String toString() {
        return "bssid=" + mBssid + ", address=" + mInetAddress + ", suc=" + mIsSuc + ", cancelled=" + mIsCancelled;
    }
}
