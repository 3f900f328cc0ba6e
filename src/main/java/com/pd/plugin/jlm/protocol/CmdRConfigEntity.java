/*
 * Decodes and encodes a device configuration record of fixed layout: 32-byte version text, int
 * runtime at 32, 32-byte SSID at 36, 32-byte password at 68, int IP at 100, int server address at
 * 104, port at 108, mode byte at 110 and RSSI byte at 111. setBytes fills the fields from a
 * received buffer, getBytes lays them out in the same slots, and toString shows the server address
 * as dotted text.
 */
package com.pd.plugin.jlm.protocol;

import android.util.Log;

import com.pd.plugin.jlm.util.DataHelper;

import java.io.UnsupportedEncodingException;

public class CmdRConfigEntity {

	
	/**
	 * 32 + 4 + 32 + 32 + 4 + 4 + 2 + 1 + 1 = 112 bytes.
	 */
	public static final int SIZE = 112;
	
	private String version; //固件版本
	private int runtime; //系统运行时间
	private String ssid; //无线SSID
	private String passwd; //无线加密密码
	private int ip; //无线IP地址
	private byte mode; //无线模式
	private byte rssi; //无线RSSI信号强度
	/**
	 * Kept in the byte order produced by little_ipToBytesByReg and bytesToInt; getRemote_serverStr
	 * turns it back with little_intToIp.
	 */
	private int remote_server; //目标服务器IP地址
	private short remote_port; //目标服务器端口
	
	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}
	/**
	 * @param version the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}
	/**
	 * @return the runtime
	 */
	public int getRuntime() {
		return runtime;
	}
	/**
	 * @param runtime the runtime to set
	 */
	public void setRuntime(int runtime) {
		this.runtime = runtime;
	}
	/**
	 * @return the ssid
	 */
	public String getSsid() {
		return ssid;
	}
	/**
	 * @param ssid the ssid to set
	 */
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	/**
	 * @return the passwd
	 */
	public String getPasswd() {
		return passwd;
	}
	/**
	 * @param passwd the passwd to set
	 */
	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}
	/**
	 * @return the ip
	 */
	public int getIp() {
		return ip;
	}
	/**
	 * @param ip the ip to set
	 */
	public void setIp(int ip) {
		this.ip = ip;
	}
	/**
	 * @return the mode
	 */
	public int getMode() {
		return mode;
	}
	/**
	 * @param mode the mode to set
	 */
	public void setMode(byte mode) {
		this.mode = mode;
	}
	/**
	 * @return the rssi
	 */
	public int getRssi() {
		return rssi;
	}
	/**
	 * @param rssi the rssi to set
	 */
	public void setRssi(byte rssi) {
		this.rssi = rssi;
	}
	/**
	 * @return the remote_server
	 */
	public int getRemote_server() {
		return remote_server;
	}
	
	public void setRemote_server(int remote_server) {
		this.remote_server = remote_server;
	}
	
	public void setRemote_server(String ip){
		setRemote_server(DataHelper.bytesToInt(DataHelper.little_ipToBytesByReg(ip), 0));
	}
	
	public String getRemote_serverStr(){
		return DataHelper.little_intToIp(remote_server);
	}
	
	/**
	 * @return the remote_port
	 */
	public int getRemote_port() {
		return remote_port;
	}
	/**
	 * @param remote_port the remote_port to set
	 */
	public void setRemote_port(short remote_port) {
		this.remote_port = remote_port;
	}

	public void setBytes(byte[] bytes,int start) {
		Log.i("Dta",DataHelper.byteArrayToHexString(bytes));
	    if(bytes == null || bytes.length < (start + SIZE)){
            throw new ArrayIndexOutOfBoundsException("data length="+bytes.length+", index="+start+", SIZE="+SIZE);
        }
	    // Text fields occupy fixed 32-byte slots; trim strips trailing zero padding because it
	    // removes characters up to U+0020. Version and password use the platform charset, SSID is
	    // decoded as UTF-8.
	    setVersion(new String(bytes,start,32).trim());
	    setRuntime(DataHelper.bytesToInt(bytes, start+32));
	    
	    try {
			setSsid(new String(bytes, start+36, 32,"UTF-8").trim());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	    setPasswd(new String(bytes,start+68,32).trim());
	    setIp(DataHelper.bytesToInt(bytes, start+100));
	    setRemote_server(DataHelper.bytesToInt(bytes, start+104));
	    // bytesToInt reads four bytes from 108, through the mode and RSSI bytes, and the cast
	    // keeps its low 16 bits; which two bytes those are depends on DataHelper's byte order.
	    setRemote_port((short) DataHelper.bytesToInt(bytes, start+108));
	    setMode(bytes[start+110]);
	    setRssi(bytes[start+111]);
	}

	/**
	 * Strings are copied at their full UTF-8 length with no cap, so each must fit its 32-byte
	 * slot; a null string field throws NullPointerException.
	 */
	public byte[] getBytes(){
	    byte[] result = new byte[SIZE];
	    //将属性组装成byte[]
	    try {
			System.arraycopy(version.getBytes("UTF-8"), 0, result, 0, version.getBytes("UTF-8").length);
		    System.arraycopy(DataHelper.intToBytes(runtime), 0, result, 32, 4);
		    System.arraycopy(ssid.getBytes("UTF-8"), 0, result, 36, ssid.getBytes("UTF-8").length);
		    System.arraycopy(passwd.getBytes("UTF-8"), 0, result, 68, passwd.getBytes("UTF-8").length);
		    System.arraycopy(DataHelper.intToBytes(ip), 0, result, 100, 4);
		    System.arraycopy(DataHelper.intToBytes(remote_server), 0, result, 104, 4);
		    System.arraycopy(DataHelper.shortToBytesF(remote_port), 0, result, 108, 2);
		    result[110] = mode;
		    result[111] = rssi;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	    return result;
	}
	
	
	
	@Override
	public String toString() {
	    String result ="CmdRConfigEntity [onoff=" + version + ", addr=" + runtime + ", conn={" + mode +"}" +
	    		", remote_server=" + getRemote_serverStr() + ", remote_port=" + remote_port + ", system_time=" + ssid + ", arg=" + passwd + "]";
	    return result;
	}
	
	/**
	 * Builds a sample record and prints toString; it does not encode to bytes.
	 */
	public static void main(String[] args) {
		CmdRConfigEntity e = new CmdRConfigEntity();
		e.setVersion("3.1 1445485339 X1");
		e.setRuntime(111);
		e.setSsid("ssid");
		e.setPasswd("passwd");
		e.setIp(1111);
		e.setRemote_server("192.168.1.231");
		e.setRemote_port((short) 22);
		e.setMode((byte) 1);
		e.setRssi((byte) 2);
		System.out.println(e.toString());
	}

}
