/*
 * Receives UDP datagrams on port 8997 on a background thread and parses each one as a
 * ProtocolEntity. Packets that pass the checks become DeviceScanResult objects passed to a
 * listener. start creates and starts the thread once and records the listener; stop clears the run
 * flag and closes the socket, which ends the loop. The server and its thread share flag, ds and
 * listener, and the listener is called on the receiving thread.
 */
package com.pd.cowoutletplugin.protocol;

import com.pd.plugin.jlm.entity.DeviceScanResult;
import com.pd.plugin.jlm.protocol.CmdStatusEntity;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class UDPServer {

    private UDPThread thread = null;
    private boolean flag = false;
    private DatagramSocket ds = null;
    private DatagramPacket dp = null;
    private UDPListener listener;

    public void start(UDPListener listener) {
        this.flag = true;
        this.listener = listener;
        // An existing thread is reused, and only a thread still in the NEW state is started.
        // Calling start again while running therefore just swaps the listener and sets flag,
        // without a second Thread.start that would throw.
        if (this.thread == null) {
            this.thread = new UDPThread();
            this.thread.setName("Thread-UDPServer");
        }

        if (this.thread.getState() == Thread.State.NEW) {
            this.thread.start();
        }
    }

    public void stop() {
        this.flag = false;
        if (this.ds != null) {
            // Closing the socket makes a blocked receive throw SocketException, which ends run;
            // clearing thread lets the next start create a new one.
            this.ds.close();
            this.ds = null;
        }
        this.thread = null;
    }

    public interface UDPListener {
        public void onReceive(DeviceScanResult result);
    }

    private class UDPThread extends Thread {

        @Override
        public void run() {
            int port = 8997;
            byte[] buf = new byte[1024];
            int recvLen = 0;
            try {
                // The socket is created unbound so reuse address can be set before bind, since the
                // setting has no effect after binding. The thread keeps its own reference, since
                // stop() clears ds.
                DatagramSocket socket = new DatagramSocket(null);
                ds = socket;
                socket.setReuseAddress(true);
                socket.setBroadcast(true);
                socket.bind(new InetSocketAddress(port));
                while (flag && !socket.isClosed()) {
                    // Each packet reuses buf, which is replaced after a datagram has been copied
                    // out.
                    dp = new DatagramPacket(buf, buf.length);
                    if (!socket.isClosed()) {
                        socket.receive(dp);

                        // Each datagram is one message; one under 30 bytes is not parsed.
                        recvLen = dp.getLength();
                        if (recvLen > buf.length) {
                            recvLen = 0;
                            buf = new byte[1024];
                            continue;
                        }
                        // 30 is SIZE plus a 4-byte body.
                        if (recvLen >= 30) {
                            byte[] tempData = new byte[recvLen];
                            System.arraycopy(buf, 0, tempData, 0, recvLen);
                            // The sender's address becomes the result's IP.
                            String ip = dp.getAddress().getHostAddress();
                            recvLen = 0;
                            buf = new byte[1024];
                            ProtocolEntity entity = new ProtocolEntity();
                            DeviceScanResult result = null;
                            try {
                                // setBytes gets a copy sized to the datagram, so the checksum it
                                // checks is the datagram's last byte.
                                entity.setBytes(tempData, 0);
                                // A null body means setBytes found a check code or checksum
                                // mismatch; the checksum is also tested again over the whole
                                // datagram.
                                if (entity.getBody() == null || entity.checkSum(tempData)[0] == 0) {
                                    continue;
                                }

                                boolean flagIsError = entity.getFlagIsError();
                                boolean flagIsUsed = entity.getFlagIsUsed();
                                // A packet with the error or used flag bit set is dropped without
                                // a result.
                                if (!flagIsError && !flagIsUsed) {
                                    CmdStatusEntity statusEntity = new CmdStatusEntity();
                                    // The body is read as device status from offset 0.
                                    statusEntity.setBytes(entity.getBody(), 0);

                                    result = new DeviceScanResult();
                                    result.setIp(ip);
                                    result.setMac(entity.getSrcMac());
                                    result.setStatus(statusEntity);
                                    // The bound flag bit reports whether the device is locked.
                                    result.setLocked(entity.getFlagIsBound());
                                }
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                                continue;
                            }
                            if (result != null) {
                                // Called synchronously, so the next receive waits until the
                                // listener returns.
                                listener.onReceive(result);
                            }
                        }
                    } else {
                        // Reached if the socket closed between the loop check and this point.
                        return;
                    }
                }
            } catch (SocketException e1) {
                e1.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

}
