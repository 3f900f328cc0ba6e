/*
 * Sends one prebuilt protocol frame to a device over UDP on its own thread and waits for a single
 * reply. run opens an unbound DatagramSocket with a 5-second receive timeout, calls sendData and
 * then receiveData, and closes the socket in finally whatever happened. A reply of at least
 * ProtocolEntity.SIZE bytes is parsed and posted on the event bus. On a receive timeout, the sent
 * frame itself is parsed, marked as timed out and posted, so subscribers learn the request got no
 * answer.
 */
package com.pd.plugin.jlm.network;

import com.pd.plugin.jlm.entity.Cmd;
import com.pd.plugin.jlm.protocol.ProtocolEntity;
import com.pd.plugin.jlm.util.CowCons;
import com.pd.util.BusProvider;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class UdpOnceHandleThread extends Thread {
	public static int i=0;

	byte[] data;
	String deviceIp;
	/**
	 * The frame is kept as given and sent unchanged; ip is the device host, paired with
	 * CowCons.UDP_SERVER_PORT in run.
	 */
	public UdpOnceHandleThread(byte[] d,String ip) {
		this.data = d;
		this.deviceIp = ip;
	}
	
	
	/**
	 * Send errors are printed and swallowed, so run still goes on to receiveData, which then waits
	 * out the timeout.
	 */
	public void sendData(DatagramSocket socket,InetSocketAddress sendAddress){
		try {
			DatagramPacket sendPacket = new DatagramPacket(data, data.length, sendAddress);
			ProtocolEntity ske = new ProtocolEntity();
			ske.setBytes(data, 0);
			socket.send(sendPacket);
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void receiveData(DatagramSocket socket){
		// 接收至少26字节后再组合成报文
		byte[] receiveData = new byte[1024];
		int recvLen  = 0;
		DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
		try {
			// Datagram lengths are summed until at least ProtocolEntity.SIZE bytes have arrived;
			// each receive can block up to the socket timeout, and a timeout leaves the loop
			// through the catch.
			do {
				socket.receive(receivePacket);
				recvLen += receivePacket.getLength();
			} while (recvLen < ProtocolEntity.SIZE);

			// The copy is cut to recvLen so setBytes sees the reply's real length rather than the
			// 1024-byte buffer.
			byte[] temp = new byte[recvLen];

			System.arraycopy(receiveData, 0, temp, 0, recvLen);
			ProtocolEntity e = new ProtocolEntity();
			e.setBytes(temp,0);
			if(e.getCmd() == Cmd.update_status.num()){
				System.out.println();
			}
			// The posted IP is the sender of the last datagram, not deviceIp. A reply that did not
			// parse whole (wrong check code or checksum) has no body and is not posted.
			e.setDeviceIp(receivePacket.getAddress().getHostAddress());
			if (e.getBody() != null) {
				BusProvider.getInstance().post(e);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Only a timeout posts anything on failure, and only when the sent frame is at least
			// SIZE bytes; subscribers then get the request's own cmd and MACs with the out-time
			// flag set.
			if(e instanceof SocketTimeoutException){
				if(data.length >= ProtocolEntity.SIZE){
					ProtocolEntity pe = new ProtocolEntity();
					pe.setBytes(data, 0);
					pe.setOutTime(true);
					BusProvider.getInstance().post(pe);
				}
			}
		}
	}
	
	
	
	
	/**
	 * Tolerates a null socket, which run passes here when the DatagramSocket constructor threw,
	 * and a socket that is already closed.
	 */
	public void closeSocket(DatagramSocket socket){
		if(socket != null) {  
			if (!socket.isClosed()) {  
				socket.close();  
			}  
		} 
	}

	@Override
	public void run() {
		DatagramSocket socket = null;  
		try {  
			socket = new DatagramSocket();  
			//注意，设定一个接收超时时间5秒
			socket.setSoTimeout(5000);
			InetSocketAddress sendAddress = new InetSocketAddress(deviceIp, CowCons.UDP_SERVER_PORT);
			socket.setSoTimeout(5000);
			// 发送数据，比如发送固定的字节串。  
			sendData(socket,sendAddress);
			//接受数据，需要在五秒内接收消息
			receiveData(socket);
			 
		} catch (IOException e) {  
			e.printStackTrace();  
		}finally{
			//关闭
			closeSocket(socket);
			Thread.yield();
		}
	}

}
