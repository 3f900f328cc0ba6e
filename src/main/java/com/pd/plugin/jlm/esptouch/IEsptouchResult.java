/*
 * Declares a result carrying a BSSID string, success and cancellation flags, and an address.
 */
package com.pd.plugin.jlm.esptouch;

import java.net.InetAddress;

public interface IEsptouchResult {


    public String getBssid();

    public boolean isSuc();


    public boolean isCancelled();

    public InetAddress getInetAddress();
}
