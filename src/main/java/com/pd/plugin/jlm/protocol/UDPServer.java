/*
 * Listens on UDP port 8997, on one background thread, for device broadcast replies and reports
 * each valid device to a listener. start and stop share the running flag, the socket and the
 * thread field. stop clears the flag and closes the socket, which ends a blocked receive with a
 * SocketException that run catches and prints. Only packets without the error or used bit, and
 * with a body that passed validation, are decoded as CmdStatusEntity and passed on as a
 * DeviceScanResult.
 */
package com.pd.plugin.jlm.protocol;

import com.pd.plugin.jlm.entity.DeviceScanResult;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * 设备搜索server
 */
public class UDPServer {

    private UDPListener listener;
    private UDPThread thread = null;
    private boolean flag = false;
    private DatagramSocket ds = null;
    private DatagramPacket dp = null;

    public void start(UDPListener listener){
        flag = true;
        this.listener = listener;
        if(thread == null){
            thread = new UDPThread();
            thread.setName("Thread-UDPServer");
        }
        // A Thread can only be started once. A second start while running just swaps the listener,
        // since the thread reads the listener field each time. After stop the field is null, so a
        // new thread is made.
        if (thread.getState() == Thread.State.NEW) {
            thread.start();
        }
    }

    public void stop(){
        flag = false;
        if(ds != null) {
            ds.close();
            ds = null;
        }
        thread = null;
    }

    public interface UDPListener{
        public void onReceive(DeviceScanResult result);
    }

    private class UDPThread extends Thread{

        @Override
        public void run() {
            int port = 8997;
            byte[] buf = new byte[1024];
            int recvLen = 0;

            try {
                // The thread keeps its own reference, since stop() clears ds.
                DatagramSocket socket = new DatagramSocket(null);
                ds = socket;
                socket.setReuseAddress(true);
                socket.setBroadcast(true);
                // The socket is created unbound (with null) so the reuse-address option can be set
                // before bind.
                socket.bind(new InetSocketAddress(port));

                while(flag) {

                    if (socket.isClosed()) {
                        break;
                    }

                    dp = new DatagramPacket(buf, buf.length);
                    if (socket.isClosed()) {
                        return;
                    }

                    socket.receive(dp);
                    recvLen = dp.getLength();
                    // Anything under 30 bytes is skipped: that is the 26-byte frame plus at least
                    // 4 body bytes.
                    if (recvLen < 30) {
                        continue;
                    }

                    // The copy is exactly the datagram length, which setBytes uses to locate the
                    // checksum and size the body.
                    byte[] temp = new byte[recvLen];
                    System.arraycopy(buf, 0, temp, 0, recvLen);

                    String ip = dp.getAddress().getHostAddress();

                    try {
                        ProtocolEntity protocolEntity = new ProtocolEntity();
                        protocolEntity.setBytes(temp, 0);

                        boolean isFlag = protocolEntity.getFlagIsError();
                        boolean isUsed = protocolEntity.getFlagIsUsed();

                        if(!isFlag && !isUsed && protocolEntity.getBody() != null){
                            CmdStatusEntity statusEntity = new CmdStatusEntity();
                            statusEntity.setBytes(protocolEntity.getBody(), 0);

                            DeviceScanResult result = new DeviceScanResult();
                            result.setIp(ip);
                            result.setMac(protocolEntity.getSrcMac());
                            result.setStatus(statusEntity);
                            result.setLocked(protocolEntity.getFlagIsBound());
                            listener.onReceive(result);
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }

                    recvLen = 0;
                    buf = new byte[1024];
                }
            } catch (SocketException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
