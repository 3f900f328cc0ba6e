/*
 * Stand-in for the SmartLink (Wi-Fi provisioning) library, which no Maven registry serves. It
 * hands the work to the ESP-Touch stand-in (com.pd.plugin.jlm.esptouch.EsptouchTask): SSID,
 * BSSID and password go in one UDP datagram to the provisioning address, and the first door that
 * answers is reported to the callback.
 */
package com.example.smartlinklib;

import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.pd.plugin.jlm.esptouch.EsptouchTask;
import com.pd.plugin.jlm.esptouch.IEsptouchResult;

public class SmartLinkManipulator {

    /** Told the outcome of one provisioning run, on a worker thread. */
    public interface ConnectCallBack {

        /** A door answered with its MAC and IP. */
        void onConnect(String mac, String ip);

        /** Nothing answered before the timeout. */
        void onConnectTimeOut();
    }

    private static SmartLinkManipulator instance;

    private String mSsid;
    private String mPassword;
    private String mBssid;
    private Context mContext;
    private EsptouchTask mTask;

    public static synchronized SmartLinkManipulator getInstence() {
        if (instance == null) {
            instance = new SmartLinkManipulator();
        }
        return instance;
    }

    private SmartLinkManipulator() {
    }

    public void setConnection(String ssid, String password, Context context)
            throws SocketException, UnknownHostException {
        InetAddress.getByName(EsptouchTask.HOST);
        mSsid = ssid;
        mPassword = password;
        mContext = context;
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        mBssid = info == null ? null : info.getBSSID();
    }

    public synchronized void Startconnection(final ConnectCallBack callBack) {
        StopConnection();
        final EsptouchTask task = new EsptouchTask(mSsid, mBssid, mPassword, false, mContext);
        mTask = task;
        new Thread(new Runnable() {
            @Override
            public void run() {
                IEsptouchResult result = task.executeForResult();
                if (callBack == null || result.isCancelled()) {
                    return;
                }
                if (result.isSuc()) {
                    callBack.onConnect(result.getBssid(), result.getInetAddress().getHostAddress());
                } else {
                    callBack.onConnectTimeOut();
                }
            }
        }, "SmartLink").start();
    }

    public synchronized void StopConnection() {
        if (mTask != null) {
            mTask.interrupt();
            mTask = null;
        }
    }
}
