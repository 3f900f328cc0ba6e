/*
 * Worker thread that sends queued requests to one TCP server in order, waiting for each reply
 * before taking the next. Each pass of run checks the socket, polls the bounded queue, writes the
 * task's bytes and reads a reply. Decoded type-4 replies and timeouts are posted on the event bus.
 * Other threads enqueue through the synchronized add and clear methods, and currentTask links each
 * sendData to the receiveData that follows it.
 */
package com.pd.cowoutletplugin.network;

import com.pd.cowoutletplugin.protocol.ProtocolEntity;
import com.pd.plugin.jlm.util.DataHelper;
import com.pd.util.BusProvider;
import com.pd.jlm.util.NetworkUtil;
import com.pd.jlm.engine.AppEngine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 逐个处理队列中的TCP请求：发送后等待回复
 */

public class TcpHandleThread extends Thread {

    /**
     * Queue capacity; addTcpTask empties a full queue rather than blocking or failing.
     */
    private static final int MAX_TASK = 16;

    private String serverIp;
    private int port;

    BlockingQueue<TcpTaskInfo> queue;
    Socket socket;
    TcpTaskInfo currentTask;
    InetSocketAddress address;
    InputStream is = null;

    public TcpHandleThread(String serverIp, int port) {
        this.serverIp = serverIp;
        this.port = port;
        queue = new LinkedBlockingDeque<TcpTaskInfo>(MAX_TASK);
    }

    public synchronized void clearQueue() {
        queue.clear();
    }

    /**
     * Returns true in every case, so run polls and sends whether or not the connect succeeded. A
     * connect is tried on each pass while the socket is unconnected and the network is up.
     */
    public synchronized boolean checkIsConnected() {
        address = new InetSocketAddress(serverIp, port);
        // 1.打开Socket,并使其接连到设备上（本地设备为自动分配的本地IP）
        if (socket == null || socket.isClosed())
            socket = new Socket();

        if (!socket.isConnected()) {
            try {
                if(NetworkUtil.isNetworkAvailable(AppEngine.getInstance().getContext())){
                // 设置连接超时的时间
                socket.connect(address, 5000);
                // 设置读超时的时间
                socket.setSoTimeout(5000);}
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;

    }

    public synchronized void addTcpTask(TcpTaskInfo task) {
        // Example: with 16 tasks queued, a 17th call empties the queue and leaves only the new
        // task.
        if (queue.size() < MAX_TASK)
            queue.add(task);
        else {
            queue.clear();
            queue.add(task);
        }
    }

    public synchronized void addTcpTaskBeforeClear(TcpTaskInfo task) {
        queue.clear();
        queue.add(task);
    }

    public void startExec() {
        boolean alive = this.isAlive();
        if (!alive) {
            try {
                this.start();
            } catch (Exception e) {
                this.interrupt();
                this.start();
            }
        }
    }

    /**
     * 发送请求
     */
    public void sendData() {
        try {
            OutputStream os = socket.getOutputStream();
            os.write(currentTask.data);
            currentTask.sendData = true;
            os.flush();
        } catch (IOException e1) {
            // On a write error the socket is replaced with a fresh connection and the send is
            // retried by recursion; if reconnecting throws, the task is not resent.
            currentTask.isFinish = true;
            try {
                this.socket.close();
                this.socket = new Socket();
                socket.connect(address, 5000);
                socket.setSoTimeout(5000);
                sendData();
            } catch (IOException e) {
                e.printStackTrace();
            }
            e1.printStackTrace();
        }
    }

    /**
     * 接收回复数据
     */
    private void receiveData() {
        // Each read appends to buff, until the packet's length (from its header, at most the
        // buffer) and at least 26 bytes are in, or the stream ends. Only type-4 entities are
        // posted on the bus.
        int recvLen;
        int recvCount = 0;
        try {
            is = socket.getInputStream();
            byte[] buff = new byte[5120];
            byte[] recvData;
            while (true) {
                recvLen = is.read(buff, recvCount, buff.length - recvCount);
                if(recvLen == -1){
                    break;
                }
                recvCount += recvLen;
                // Example: a header length of 40 with 30 bytes read loops for more; once at least
                // 40 are in, every byte read so far is copied and decoded.
                if (recvCount >= ProtocolEntity.SIZE && recvCount >= Math.min(DataHelper.bytesToShort(buff, 0), buff.length)) {
                    recvData = new byte[recvCount];
                    System.arraycopy(buff, 0, recvData, 0, recvCount);
                    ProtocolEntity entity = new ProtocolEntity();
                    entity.setBytes(recvData, 0);
                    if(entity.getType() == 4){
                        BusProvider.getInstance().post(entity);
                    }
                    break;
                }
            }
        } catch (SocketTimeoutException e1) {
            // The timeout entity is rebuilt from the request bytes, so bus listeners can tell
            // which request went unanswered.
            currentTask.isFinish = true;
            currentTask.isTimeOut = true;
            ProtocolEntity entity = new ProtocolEntity();
            entity.setBytes(currentTask.data,0);
            entity.setOutTime(true);
            BusProvider.getInstance().post(entity);
            e1.printStackTrace();
        } catch (IOException e) {
            // Other read errors reconnect for the next task but post nothing on the bus.
            try {
                this.socket.close();
                this.socket = new Socket();
                socket.connect(address, 5000);
                socket.setSoTimeout(5000);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        while (true) {
            if (this.isInterrupted()) {
                break;
            }
            // 检查状态
            boolean isConnected = checkIsConnected();
            if (isConnected) {
                // 获得任务
                currentTask = queue.poll();
                if (currentTask != null) {
                    // 发送数据
                    sendData();
                    // 接收数据
                    receiveData();
                }
            }
        }
        queue.clear();

        // Closing the socket's input stream also closes the socket.
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
