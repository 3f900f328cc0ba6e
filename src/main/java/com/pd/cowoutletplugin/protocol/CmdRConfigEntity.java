/*
 * Holds a device configuration record and converts it to and from a fixed 146-byte block. The
 * block holds an on/off word, an 8-byte address, an embedded 86-byte CsConnectEntity, the remote
 * server address and port, an 8-byte system time and a 32-byte argument kept as hex text. setBytes
 * and getBytes walk the same field order with a running index, so changing one field's width means
 * changing both methods and SIZE. The remote server can be set from dotted text and read back as
 * text through DataHelper.
 */
package com.pd.cowoutletplugin.protocol;

import com.pd.plugin.jlm.util.DataHelper;

public class CmdRConfigEntity {
	private int onoff;
	private String addr;
	/**
	 * Starts as an empty CsConnectEntity, so getConn is non-null until setConn is given null.
	 */
	CsConnectEntity conn = new CsConnectEntity();
	private int remote_server;
	private int remote_port;
	private long system_time;
	private String arg;

	/**
	 * 4 + 8 + 86 + 4 + 4 + 8 + 32 = 146 bytes; remote_server starts at offset 98, remote_port at
	 * 102, system_time at 106 and arg at 114.
	 */
	public static final int SIZE = 4 + 8 + CsConnectEntity.SIZE + 4 + 4 + 8 + 32;

	public int getOnoff() {
		return onoff;
	}

	public void setOnoff(int onoff) {
		this.onoff = onoff;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public CsConnectEntity getConn() {
		return conn;
	}

	public void setConn(CsConnectEntity conn) {
		this.conn = conn;
	}

	public int getRemote_server() {
		return remote_server;
	}

	public void setRemote_server(int remote_server) {
		this.remote_server = remote_server;
	}

	/**
	 * Converts dotted text to the stored int with DataHelper.little_ipToBytesByReg and then
	 * bytesToInt; getRemote_serverStr converts back with little_intToIp.
	 */
	public void setRemote_server(String ip) {
		this.setRemote_server(DataHelper.bytesToInt(
				DataHelper.little_ipToBytesByReg(ip), 0));
	}

	public String getRemote_serverStr() {
		return DataHelper.little_intToIp(remote_server);
	}

	public int getRemote_port() {
		return remote_port;
	}

	public void setRemote_port(int remote_port) {
		this.remote_port = remote_port;
	}

	public long getSystem_time() {
		return system_time;
	}

	public void setSystem_time(long system_time) {
		this.system_time = system_time;
	}

	public String getArg() {
		return arg;
	}

	public void setArg(String arg) {
		this.arg = arg;
	}

	public void setBytes(byte[] data, int index) {
		// Requires at least SIZE bytes starting at index: with a 146-byte array and index 0 the
		// check passes, and with 145 bytes it throws.
		if (data == null || data.length < index + SIZE) {
			throw new ArrayIndexOutOfBoundsException("data length="
					+ data.length + ", index=" + index + ", SIZE=" + SIZE);
		}
		this.setOnoff(DataHelper.bytesToInt(data, index));
		index += 4;
		this.setAddr(ProtocolBodyUtils.analyzeMac(data, index));
		index += 8;
		if (this.conn == null) {
			this.conn = new CsConnectEntity();
		}
		// conn is replaced by a freshly parsed object, so any earlier CsConnectEntity reference
		// held elsewhere keeps its old values.
		CsConnectEntity ce = new CsConnectEntity();
		ce.setBytes(data, index);
		this.setConn(ce);
		index += CsConnectEntity.SIZE;
		this.setRemote_server(DataHelper.bytesToInt(data, index));
		index += 4;
		this.setRemote_port(DataHelper.bytesToInt(data, index));
		index += 4;
		this.setSystem_time(DataHelper.byteToLong(data, index));
		index += 8;
		// The last 32 bytes, offsets 114 to 145 when index is 0, become a hex string, so arg holds
		// 64 hex digits.
		this.setArg(DataHelper.byteArrayToHexString(data, index, 32));
	}

	public byte[] getBytes() {
		byte[] bytes = new byte[SIZE];
		int index = 0;
		System.arraycopy(DataHelper.intToBytes(this.getOnoff()), 0, bytes,
				index, 4);
		index += 4;
		System.arraycopy(ProtocolBodyUtils.buildMacBytes(this.getAddr()), 0,
				bytes, index, 8);
		index += 8;
		System.arraycopy(this.getConn().getBytes(), 0, bytes, index,
				CsConnectEntity.SIZE);
		index += CsConnectEntity.SIZE;
		System.arraycopy(DataHelper.intToBytes(this.getRemote_server()), 0,
				bytes, index, 4);
		index += 4;
		System.arraycopy(DataHelper.intToBytes(this.getRemote_port()), 0,
				bytes, index, 4);
		index += 4;
		System.arraycopy(DataHelper.longToBytes(this.getSystem_time()), 0,
				bytes, index, 8);
		index += 8;
		// getArg must decode to at least 32 bytes, such as 64 hex digits, or the copy throws; addr
		// and conn must also be non-null for the earlier copies.
		System.arraycopy(DataHelper.hexStringToByteArray(this.getArg()), 0,
				bytes, index, 32);
		return bytes;
	}

	@Override
	public String toString() {
		// conn is printed through its own toString, so a null conn throws here.
		return "CmdRConfigEntity [onoff=" + onoff + ", addr=" + addr
				+ ", conn={" + conn.toString() + "}, remote_server="
				+ getRemote_serverStr() + ", remote_port=" + remote_port
				+ ", system_time=" + system_time + ", arg=" + arg + "]";
	}

	/**
	 * Builds a sample record from fixed values and prints its text form; nothing is encoded to
	 * bytes.
	 */
	public static void main(String[] args) {
		CmdRConfigEntity e = new CmdRConfigEntity();

		e.setAddr("ACCF236686F4");
		e.setArg("0000000000000000000000000000000000000000000000000000000000000000");
		e.setOnoff(1);
		e.setRemote_port(8995);
		e.setRemote_server("192.168.1.231");
		e.setSystem_time(System.currentTimeMillis());

		CsConnectEntity connectEntity = new CsConnectEntity();
		connectEntity.setChannel((byte) 1);
		connectEntity.setDns("192.168.1.1");
		connectEntity.setEnath_mode((byte) 0);
		connectEntity.setEnencrypt_mode((byte) 0);
		connectEntity.setGw("192.168.1.1");
		connectEntity.setIndex_key((byte) 0);
		connectEntity.setIp("192.168.1.231");
		connectEntity.setMask("255.255.255.0");
		connectEntity.setMode((byte) 0x06);
		connectEntity.setPasswd("password");
		connectEntity.setSave((byte) 0x01);
		connectEntity.setSsid("ssid");

		e.setConn(connectEntity);

		System.out.println(e.toString());
	}
}
