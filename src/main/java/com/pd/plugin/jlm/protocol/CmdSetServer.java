/*
 * Holds a server IP as an int and a port as a short. They are filled from a dotted IP string and
 * an int port, or from a received buffer, and written back out by getBytes.
 */
package com.pd.plugin.jlm.protocol;

import com.pd.plugin.jlm.util.DataHelper;

/**
 * 协议：6字节组成，IP[4]-PORT[2]
 */
public class CmdSetServer {
	public static final int SIZE = 6;
	
	private int ip;//目标服务器的ip ,注意大小端
	private short port;//目标服务器的端口

	public int getIp() {
		return ip;
	}

	public void setIp(int ip) {
		this.ip = ip;
	}

	public short getPort() {
		return port;
	}

	public void setPort(short port) {
		this.port = port;
	}
	
	public void setBytes(byte[] bytes, int start){
	    if(bytes == null || bytes.length < (start + SIZE)){
            throw new ArrayIndexOutOfBoundsException("data length="+bytes.length+", index="+start+", SIZE="+SIZE);
        }
	    setIp(DataHelper.bytesToInt(bytes, start));
	    // The IP is the int at start and the port the short at start + 4.
	    setPort(DataHelper.bytesToShort(bytes, start+4));
	}

	public byte[] getBytes(){
	    byte[] result = new byte[SIZE];
	    //将属性组装成byte[]
	    System.arraycopy(DataHelper.intToBytes(this.ip), 0, result, 0, 4);
	    System.arraycopy(DataHelper.shortToByteArray(this.port), 0, result, 4, 2);
	    
	    return result;
	}

	public CmdSetServer(){
		
	}

	public CmdSetServer(String ip,int port) {
		setIp(ip);
		// The cast keeps the port's low 16 bits, so 50000 is held as -15536 with the same bit
		// pattern.
		setPort((short) port);
	}
	
	public void  setIp(String ip){
		// Dotted text goes to bytes through little_ipToBytesByReg, then to an int; toString
		// reverses this with little_intToIp.
		setIp(DataHelper.bytesToInt(DataHelper.little_ipToBytesByReg(ip), 0));
	}
	
	@Override
	public String toString() {
		return "CmdSetServer [ip=" + DataHelper.little_intToIp(ip) + ", port=" + port + "]";
	}

}
