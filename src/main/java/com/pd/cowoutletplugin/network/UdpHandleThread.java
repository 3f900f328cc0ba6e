/*
 * Long-running UDP listener that receives datagrams on the client port and posts each decoded
 * type-4 entity on the event bus, tagged with the sender's address. The socket is bound in the
 * constructor, and run binds again only if that failed. setPause stops the posting without
 * stopping reception. An interrupt ends the loop, after which the socket is closed.
 */
package com.pd.cowoutletplugin.network;

import com.pd.cowoutletplugin.protocol.ProtocolEntity;
import com.pd.cowoutletplugin.util.CowCons;
import com.pd.util.BusProvider;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * 接收结果，监控状态 一直监听即可
 *
 */

public class UdpHandleThread extends Thread {

    private DatagramSocket ds = null;
    private DatagramPacket dp = null;
    private int PORT = CowCons.UDP_CLIENT_PORT;
    /**
     * While true, datagrams are still received and then dropped.
     */
    private boolean isPause;

    public UdpHandleThread(int port) {
        this.setName("UdpHandleThread");
        try {
            // Created unbound so address reuse is set before the bind, which lets other sockets
            // share the port.
            ds = new DatagramSocket(null);
            ds.setReuseAddress(true);
            ds.setBroadcast(true);
            ds.bind(new InetSocketAddress(PORT));
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    public void setPause(boolean isPause) {
        this.isPause = isPause;
    }

    @Override
    public void run() {
        byte[] buf = new byte[5120];
        byte[] tempData;
        int recvLen = 0;
        try {
            // 1.创建DatagramSocket对象，并绑定监听端口
            if (ds == null) {
                ds = new DatagramSocket(null);
                ds.setReuseAddress(true);
                ds.setBroadcast(true);
                ds.bind(new InetSocketAddress(PORT));
            }
            while (true) {
                // 如果此线程被取消则跳出循环停止运行
                if (this.isInterrupted()) {
                    // Checked once per datagram, so an interrupt takes effect only after receive
                    // returns.
                    break;
                }
                // 2.创建用于接收的DatagramPacket对象
                dp = new DatagramPacket(buf, buf.length); // 在while中设置这个，不然的话第一次设置后，会导致接收后面的数据时，缓冲区不够就被丢了！
                try {
                    // 3.调用DatagramSocket对象的receive方法，接收数据
                    ds.receive(dp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                recvLen = dp.getLength();
                // Each datagram is one message; one under 26 bytes is dropped.
                if (recvLen >= ProtocolEntity.SIZE) {
                    tempData = new byte[recvLen];
                    System.arraycopy(buf, 0, tempData, 0, recvLen);

                    if(!isPause) {
                        ProtocolEntity entity = new ProtocolEntity();
                        entity.setBytes(tempData, 0);
                        entity.setDeviceIp(dp.getAddress().getHostAddress());
                        if (entity.getType() == 4) {
                            BusProvider.getInstance().post(entity);
                        }
                    }
                    buf = new byte[5120];
                    recvLen = 0; // 一定要清空缓存位置
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            // Runs on interrupt exit and on any error outside the receive call, so the bound port
            // is released.
            if (ds != null) {
                ds.disconnect();
                ds.close();
                ds = null;
                dp = null;
            }
        }
    }
}
