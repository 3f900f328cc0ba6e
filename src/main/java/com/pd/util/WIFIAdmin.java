/*
 * Wraps the system WifiManager to read the current Wi-Fi connection and to join a WPA network.
 * Every reader calls init first to fetch the connection info again, so mWifiInfo is only as fresh
 * as the last call. isConnected builds on that, and getBSSID and getIP return their not-connected
 * values through it. getRssi is static and takes its context from AppEngine rather than from an
 * instance. connect removes saved entries with the same SSID, adds a new configuration and
 * switches to it.
 */
package com.pd.util;

import java.util.List;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.pd.engine.AppEngine;

/**
 * Wi-Fi helper over WifiManager: current SSID/BSSID, the gateway address (the device's IP when
 * joined to its soft-AP) and joining a network.
 */
public class WIFIAdmin {

    public enum WifiCipherType {
        WIFICIPHER_WPA
    }

    private WifiManager mWifiManager;
    private WifiInfo mWifiInfo;

    public WIFIAdmin(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        init();
    }

    /**
     * Reads the current connection again.
     */
    public void init() {
        // A null manager leaves mWifiInfo null, which every reader below treats as not connected.
        mWifiInfo = mWifiManager == null ? null : mWifiManager.getConnectionInfo();
    }

    private boolean isConnected() {
        init();
        // A network id of -1 means the info names no configured network; that, or a missing BSSID,
        // counts as not connected.
        return mWifiInfo != null && mWifiInfo.getNetworkId() != -1 && mWifiInfo.getBSSID() != null;
    }

    public String GetSSID() {
        init();
        return mWifiInfo == null ? null : mWifiInfo.getSSID();
    }

    /**
     * @return the BSSID of the joined network, null when not connected
     */
    public String getBSSID() {
        if (!isConnected()) {
            return null;
        }
        return mWifiInfo.getBSSID();
    }

    /**
     * @return the gateway's address (the device's IP on its soft-AP), "0.0.0.0" when not connected
     */
    public String getIP() {
        if (mWifiManager == null || !isConnected()) {
            return "0.0.0.0";
        }
        DhcpInfo dhcp = mWifiManager.getDhcpInfo();
        // A missing DhcpInfo yields 0, which formats as 0.0.0.0.
        int ip = dhcp == null ? 0 : dhcp.gateway;
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >>> 24) & 0xFF);
    }

    /**
     * @return the signal strength of the current network in dBm
     */
    public static int getRssi() {
        Context context = AppEngine.getInstance().getContext();
        if (context == null) {
            // Without a context, and likewise without connection info, -127 is returned in place
            // of a reading.
            return -127;
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        return info == null ? -127 : info.getRssi();
    }

    /**
     * Joins the WPA network: reuses a saved configuration of the same SSID after replacing it.
     * 
     * @return true when the network was enabled
     */
    public boolean connect(String ssid, String pwd, WifiCipherType type) {
        if (mWifiManager == null || ssid == null) {
            return false;
        }
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
        // WifiConfiguration keeps SSIDs wrapped in double quotes, so both the match below and the
        // new entry use the quoted form.
        String quoted = "\"" + ssid + "\"";
        List<WifiConfiguration> saved = mWifiManager.getConfiguredNetworks();
        if (saved != null) {
            for (WifiConfiguration c : saved) {
                if (quoted.equals(c.SSID)) {
                    // Every saved entry with this SSID is removed, so the entry added below is the
                    // only one and carries the given password.
                    mWifiManager.removeNetwork(c.networkId);
                }
            }
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quoted;
        config.preSharedKey = "\"" + pwd + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        config.status = WifiConfiguration.Status.ENABLED;
        int netId = mWifiManager.addNetwork(config);
        // addNetwork returns -1 when the system refuses the configuration; nothing is disconnected
        // in that case.
        if (netId == -1) {
            return false;
        }
        // Disconnecting first, enabling with disableOthers true, then reconnecting makes the
        // device move to this network; the returned value is that of enableNetwork, not proof that
        // the join succeeded.
        mWifiManager.disconnect();
        boolean ok = mWifiManager.enableNetwork(netId, true);
        mWifiManager.reconnect();
        return ok;
    }
}
