/*
 * Serves one TCP server address by working through a bounded queue of outgoing packets, one task
 * at a time. On each pass it makes sure a socket exists and is connected, takes one task, writes
 * its bytes, then reads until a complete device-type packet arrives and posts it on the bus. A
 * read that waits past the 5000 ms socket timeout marks the task timed out. It then posts an
 * entity rebuilt from the sent bytes with its out-of-time flag set, so subscribers can tell which
 * request went unanswered. Controllers on other threads fill the queue through synchronized
 * methods, and run drains it until the thread is interrupted.
 */
package com.pd.plugin.jlm.network;

import com.pd.engine.AppEngine;
import com.pd.plugin.jlm.protocol.ProtocolEntity;
import com.pd.plugin.jlm.util.CowCons;
import com.pd.plugin.jlm.util.DataHelper;
import com.pd.util.BusProvider;
import com.pd.jlm.util.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public class TcpHandleThread extends Thread {

	/**
	 * Queue capacity; addTcpTask clears the queue when it is full instead of blocking or rejecting
	 * the new task.
	 */
	private static final int MAX_TASK = 16;

	/**
	 * Filled by controller threads and drained by run.
	 */
	BlockingQueue<TcpTaskInfo> queue;

	private String serverIp;

	private int port;

	Socket socket;

	InetSocketAddress address;

	/**
	 * Kept as a field so run can close it after the loop ends.
	 */
	InputStream is = null;

	/**
	 * Task being handled; sendData and receiveData set its flags.
	 */
	TcpTaskInfo currentTask;

	public TcpHandleThread(String serverIp, int port) {
		super();
		this.serverIp = serverIp;
		this.port = port;
		queue = new LinkedBlockingDeque<TcpTaskInfo>(MAX_TASK);
	}

	public synchronized void clearQueue() {
		this.queue.clear();
	}

	/**
	 * A fresh socket is made when there is none or it was closed, and it connects only when the
	 * network is available. It uses CowCons.TIMEOUT for connect and 5000 ms for reads, and connect
	 * failures are only printed. The result is true on every path, so run polls the queue whether
	 * or not the socket connected.
	 */
	public synchronized boolean checkIsConnected() {
		address = new InetSocketAddress(serverIp, port);
		if (socket == null || socket.isClosed())
			this.socket = new Socket();
		if (!socket.isConnected()) {
			try {
				if (NetworkUtil.isNetworkAvailable(AppEngine.getInstance()
						.getContext())) {
					socket.connect(address, CowCons.TIMEOUT);
					socket.setSoTimeout(5000);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Example: with 16 tasks pending, a 17th clears all 16 and leaves only itself queued.
	 */
	public synchronized void addTcpTask(TcpTaskInfo task) {
		if (queue.size() < MAX_TASK) {
			queue.add(task);
		} else {
			queue.clear();
			queue.add(task);
		}
	}

	/**
	 * Keeps only the newest task, discarding everything still pending.
	 */
	public synchronized void addTcpTaskBeforeClear(TcpTaskInfo task) {
		queue.clear();
		queue.add(task);
	}

	public void startExec() {
		boolean alive = isAlive();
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
	 * If the write fails, the task is marked finished, the socket is replaced and reconnected, and
	 * the write is tried again by calling this method again.
	 */
	public void sendData() {
		try {
			OutputStream os = socket.getOutputStream();
			os.write(currentTask.data);
			currentTask.sendData = true;
			os.flush();
		} catch (final IOException e) {
			currentTask.isFinish = true;
			try {
				socket.close();
				socket = new Socket();
				socket.connect(address, CowCons.TIMEOUT);
				socket.setSoTimeout(5000);
				sendData();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	private void receiveData() {
		try {
			is = socket.getInputStream();
			// A single reply is assembled in this 5120-byte buffer.
			final byte[] buff = new byte[5120];
			int recvCount = 0;
			byte[] recvData;
			int recvLen;
			ProtocolEntity entity;
			boolean isBreak = false;
			// Each read goes on where the last one ended, so a reply split over several reads is
			// put together.
			while ((recvLen = is.read(buff, recvCount, buff.length - recvCount)) != -1) {
				recvCount += recvLen;
				// Parsing waits until at least 26 bytes and the packet's length from its header (at
				// most the buffer) have arrived.
				if (recvCount >= ProtocolEntity.SIZE && recvCount >= Math.min(DataHelper.bytesToShort(buff, 0), buff.length)) {
					recvData = new byte[recvCount];
					System.arraycopy(buff, 0, recvData, 0, recvCount);
					entity = new ProtocolEntity();
					entity.setBytes(recvData, 0);
					// type 4 is the acknowledgement packet; one that did not parse whole (no body)
					// is dropped like any other packet
					if (entity.getType() == ProtocolEntity.TYPE_DEVICE && entity.getBody() != null) {
						isBreak = true;
						BusProvider.getInstance().post(entity);

					}
					// the next packet starts at the start of the buffer
					recvCount = 0;
				}
				// Reading stops once a reply has been posted; otherwise it continues until a
				// timeout, an error or end of stream.
				if (isBreak) {
					break;
				}
			}
		} catch (SocketTimeoutException e) {
			// Example: the server stays silent for 5000 ms, the read throws, and an entity built
			// from the request bytes is posted with its out-of-time flag set.
			currentTask.isFinish = true;
			currentTask.isTimeOut = true;
			ProtocolEntity entity = new ProtocolEntity();
			entity.setBytes(currentTask.data, 0);
			entity.setOutTime(true);
			BusProvider.getInstance().post(entity);
			e.printStackTrace();
		} catch (final IOException e) {
			// Other I/O errors replace the socket; the task is not retried and nothing is posted
			// for it.
			try {
				socket.close();
				socket = new Socket();
				socket.connect(address, CowCons.TIMEOUT);
				socket.setSoTimeout(5000);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		// Each pass handles at most one task: it sends, then waits for the reply or a timeout
		// before the next task is taken.
		while (!isInterrupted()) {

			if (checkIsConnected()) {
				currentTask = queue.poll();
				if (currentTask != null) {
					sendData();
					receiveData();
				}
			}

		}
		// On exit, pending tasks are discarded and the input stream is closed.
		queue.clear();
		if (is != null)
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

	}
}
