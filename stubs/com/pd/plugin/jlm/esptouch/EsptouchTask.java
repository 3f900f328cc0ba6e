/*
 * Stand-in for the task class of the Espressif ESP-Touch (smart config) library, which no Maven
 * registry serves. It does not code the credentials into datagram lengths nor broadcast: it sends
 * the Wi-Fi SSID, BSSID and password in one plain UDP datagram to a provisioning address and
 * waits for the door's answer.
 *
 * Request, to HOST:7001 (HOST = System property "esptouch.host", default the loopback broadcast
 * 127.255.255.255, so that every door waiting on loopback hears it), repeated
 * every 2 s until answered: [ssid length][ssid UTF-8][6 bytes BSSID][password length][password UTF-8]
 * [hidden flag 0/1].
 * Answer, to this phone's UDP port 18266: [length of ssid + password + 9][6 bytes door BSSID/MAC]
 * [4 bytes door IPv4, a b c d].
 */
package com.pd.plugin.jlm.esptouch;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class EsptouchTask implements IEsptouchTask {

    /** The provisioning address; a setting, see the System property "esptouch.host". */
    public static String HOST = System.getProperty("esptouch.host", "127.255.255.255");
    public static final int TARGET_PORT = 7001;
    public static final int LISTEN_PORT = 18266;
    public static final int TIMEOUT_MS = 45000;
    private static final int RESEND_MS = 2000;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final String mApSsid;
    private final String mApBssid;
    private final String mApPassword;
    private final boolean mIsSsidHidden;
    private volatile boolean mIsCancelled = false;
    private volatile boolean mIsExecuted = false;
    private DatagramSocket mSocket;

    public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden,
            Context context) {
        if (apSsid == null || apSsid.isEmpty()) {
            throw new IllegalArgumentException("the apSsid should not be null or empty");
        }
        mApSsid = apSsid;
        mApBssid = apBssid;
        mApPassword = apPassword == null ? "" : apPassword;
        mIsSsidHidden = isSsidHidden;
    }

    @Override
    public synchronized void interrupt() {
        mIsCancelled = true;
        if (mSocket != null) {
            mSocket.close();
        }
    }

    @Override
    public boolean isCancelled() {
        return mIsCancelled;
    }

    @Override
    public IEsptouchResult executeForResult() throws RuntimeException {
        return executeForResults(1).get(0);
    }

    /**
     * Waits for up to expectTaskResultCount answers (distinct BSSIDs) or the timeout.
     */
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) throws RuntimeException {
        if (mIsExecuted) {
            throw new IllegalStateException("the Esptouch task could be executed only once");
        }
        mIsExecuted = true;
        List<IEsptouchResult> results = new ArrayList<IEsptouchResult>();
        List<String> bssids = new ArrayList<String>();
        DatagramSocket socket = null;
        try {
            synchronized (this) {
                if (mIsCancelled) {
                    return failed(results);
                }
                socket = new DatagramSocket(null);
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(LISTEN_PORT));
                mSocket = socket;
            }
            byte[] request = buildRequest();
            DatagramPacket out = new DatagramPacket(request, request.length, InetAddress.getByName(HOST),
                    TARGET_PORT);
            int expectLen = mApSsid.getBytes(UTF8).length + mApPassword.getBytes(UTF8).length + 9;
            byte[] buf = new byte[64];
            long deadline = System.currentTimeMillis() + TIMEOUT_MS;
            long nextSend = 0;
            while (!mIsCancelled && results.size() < expectTaskResultCount) {
                long now = System.currentTimeMillis();
                if (now >= deadline) {
                    break;
                }
                if (now >= nextSend) {
                    socket.send(out);
                    nextSend = now + RESEND_MS;
                }
                socket.setSoTimeout((int) Math.max(1, Math.min(nextSend, deadline) - now));
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(in);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                if (in.getLength() < 11 || (buf[0] & 0xFF) != (expectLen & 0xFF)) {
                    continue;
                }
                StringBuilder bssid = new StringBuilder();
                for (int i = 1; i <= 6; i++) {
                    bssid.append(String.format("%02x", buf[i] & 0xFF));
                }
                InetAddress address = InetAddress.getByAddress(new byte[] { buf[7], buf[8], buf[9], buf[10] });
                if (!bssids.contains(bssid.toString())) {
                    bssids.add(bssid.toString());
                    results.add(new EsptouchResult(true, bssid.toString(), address, false));
                }
            }
        } catch (SocketException e) {
            // closed by interrupt(), or the port is taken
            if (!mIsCancelled) {
                e.printStackTrace();
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        return failed(results);
    }

    /** Adds the one failed (or cancelled) result when nothing answered. */
    private List<IEsptouchResult> failed(List<IEsptouchResult> results) {
        if (results.isEmpty()) {
            results.add(new EsptouchResult(false, null, null, mIsCancelled));
        }
        return results;
    }

    private byte[] buildRequest() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] ssid = mApSsid.getBytes(UTF8);
        bos.write(ssid.length);
        bos.write(ssid, 0, ssid.length);
        byte[] bssid = new byte[6];
        if (mApBssid != null) {
            String hex = mApBssid.replace(":", "").replace("-", "");
            for (int i = 0; i < 6 && 2 * i + 2 <= hex.length(); i++) {
                bssid[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
        }
        bos.write(bssid, 0, 6);
        byte[] pwd = mApPassword.getBytes(UTF8);
        bos.write(pwd.length);
        bos.write(pwd, 0, pwd.length);
        bos.write(mIsSsidHidden ? 1 : 0);
        return bos.toByteArray();
    }
}
