/*
 * Listener thread that binds a reusable, broadcast-enabled UDP socket on the client port and
 * receives datagrams until it is interrupted or a receive fails. Each datagram of at least
 * ProtocolEntity.SIZE bytes is copied out and parsed into a ProtocolEntity, which is tagged with
 * the sender's address. Device-type packets that parse whole are posted on the bus. While paused,
 * packets are still received but dropped, and the socket is closed when the loop ends.
 */
package com.pd.plugin.jlm.network;

import android.util.Log;

import com.pd.plugin.jlm.protocol.ProtocolEntity;
import com.pd.plugin.jlm.util.CowCons;
import com.pd.util.BusProvider;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class UdpHandleThread extends Thread {

    private DatagramSocket ds = null;

    private DatagramPacket dp = null;

    /**
     * When true, received packets are discarded instead of being parsed and posted.
     */
    private boolean isPause;

    public void setPause(boolean isPause) {
        this.isPause = isPause;
    }

    private int PORT = CowCons.UDP_CLIENT_PORT;// 开启一个端口，接受广播

    public UdpHandleThread(int port) {
        this.setName("UdpHandleThread");
        try {
            // Created unbound so that address reuse can be enabled before bind; the option must be
            // set before binding.
            ds = new DatagramSocket(null);
            ds.setReuseAddress(true);
            ds.setBroadcast(true);
            ds.bind(new InetSocketAddress(PORT));
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // 创建一个接收数据的空包
        byte[] buff = new byte[5120];
        try {
            int recvLen = 0;
            // Sets the socket up here if the constructor left none.
            if (ds == null) {
                ds = new DatagramSocket(null);
                ds.setReuseAddress(true);
                ds.setBroadcast(true);
                ds.bind(new InetSocketAddress(PORT));
            }
            while (!this.isInterrupted()) {
                Log.i("isOnline", "src:");
                dp = new DatagramPacket(buff, buff.length);
                ds.receive(dp);
                // A datagram shorter than ProtocolEntity.SIZE is not parsed, and recvLen is not
                // reset for it.
                recvLen += dp.getLength();
                if (recvLen >= ProtocolEntity.SIZE) {
                    Log.i("isOnline", "src1:");
                    byte[] tempData = new byte[recvLen];
                    System.arraycopy(buff, 0, tempData, 0, recvLen);
                    if (!isPause) {
                        ProtocolEntity entity = new ProtocolEntity();
                        entity.setBytes(tempData, 0);
                        entity.setDeviceIp(dp.getAddress().getHostAddress());
                        // only acknowledgement packets (type 4) that parsed whole are posted
                        if (entity.getType() == ProtocolEntity.TYPE_DEVICE && entity.getBody() != null) {
                            BusProvider.getInstance().post(entity);
                        }
                    }

                    // The count and the buffer start over for the next datagram.
                    recvLen = 0;
                    buff = new byte[5120];
                }

            }

        } catch (Exception e) {
            // Any exception, including a failed receive, ends the loop; the finally block then
            // closes the socket so the port can be bound again.
            e.printStackTrace();
        } finally {
            if (ds != null) {
                ds.disconnect();
                ds.close();
                ds = null;
                dp = null;
            }

        }
    }

}
