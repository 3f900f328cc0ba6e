/*
 * One-shot UDP exchange. run opens a socket on an ephemeral port with a 5-second receive timeout
 * and sends the payload to deviceIp on the server port. It then waits for one reply, posts it on
 * the event bus and closes the socket. A timeout instead posts an entity built from the sent bytes
 * with its timeout flag set.
 */
package com.pd.cowoutletplugin.network;

import com.pd.cowoutletplugin.entity.Cmd;
import com.pd.cowoutletplugin.protocol.ProtocolEntity;
import com.pd.cowoutletplugin.util.CowCons;
import com.pd.util.BusProvider;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * 只处理单次数据交换
 */

public class UdpOnceHandleThread extends Thread {

    byte[] data;
    String deviceIp;

    public UdpOnceHandleThread(byte[] data, String deviceIp) {
        this.data = data;
        this.deviceIp = deviceIp;
    }

    public void sendData(DatagramSocket socket, InetSocketAddress sendAddress) {
        try {

            DatagramPacket sendPacket = new DatagramPacket(data, data.length, sendAddress);


            ProtocolEntity entity = new ProtocolEntity();
            entity.setBytes(data, 0);

            // 3.调用DatagramSocket对象的send方法，发送数据
            socket.send(sendPacket);
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void receiveData(DatagramSocket socket) {
        int recvLen = 0;
        byte[] receiveData = new byte[1024];
        byte[] temp;
        DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
        try {
            while (true) {
                // Datagrams shorter than ProtocolEntity.SIZE are skipped, and the wait restarts
                // with a fresh timeout.
                socket.receive(receivePacket);
                recvLen = receivePacket.getLength();
                if (recvLen >= ProtocolEntity.SIZE) {
                    break;
                }
            }
            temp = new byte[recvLen];
            System.arraycopy(receiveData, 0, temp, 0, recvLen);

            ProtocolEntity entity = new ProtocolEntity();
            entity.setBytes(temp, 0);
            if (entity.getCmd() == Cmd.update_status.num()) {
                System.out.println();
            }
            // Unlike the long-running listener, every reply is posted whatever its type.
            entity.setDeviceIp(receivePacket.getAddress().getHostAddress());
            BusProvider.getInstance().post(entity);
        } catch (IOException e) {
            e.printStackTrace();
            // The timeout entity is only posted when the sent bytes are long enough to decode.
            if (e instanceof SocketTimeoutException && data.length >= ProtocolEntity.SIZE) {
                ProtocolEntity pe = new ProtocolEntity();
                pe.setBytes(data, 0);
                pe.setOutTime(true);

                BusProvider.getInstance().post(pe);
        }
    }
}

/**
 * Guards the case where socket creation failed and socket is still null.
 */
public void closeSocket(DatagramSocket socket) {
    if (socket != null && socket.isClosed() != true) {
        socket.close();
    }
}

@Override
public void run() {
    DatagramSocket socket = null;
    try {
        // 1.创建DatagramSocket对象
        socket = new DatagramSocket();
        // 2.调用DatagramSocket对象的send方法，发送数据

        InetSocketAddress sendAddress = new InetSocketAddress(deviceIp, CowCons.UDP_SERVER_PORT);

        // Set before sending so the receive that follows cannot block forever.
        socket.setSoTimeout(5000);// 接收超时
        sendData(socket, sendAddress);

        // 接收回复应放在发送之后
        receiveData(socket);
    } catch (IOException e) {
        e.printStackTrace();
    } finally {
        // 关闭DatagramSocket
        closeSocket(socket);
        Thread.yield();

    }
}
}
