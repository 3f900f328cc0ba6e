/*
 * Holds a network connection setting and converts it to and from an 86-byte block. The block holds
 * six single-byte settings, a 32-byte SSID, a 32-byte password and four 4-byte addresses: ip,
 * mask, gateway and DNS. Addresses are stored as ints, with paired text setters and getters ending
 * in Str that convert through DataHelper. setBytes and getBytes walk the fields in the same order
 * with a running index. CmdRConfigEntity embeds this block at its offset 12, so SIZE and the field
 * order must stay in step with that class too.
 */
package com.pd.cowoutletplugin.protocol;

import com.pd.plugin.jlm.util.DataHelper;

import java.io.UnsupportedEncodingException;

public class CsConnectEntity {
	private byte save;
	private byte mode;
	private byte enath_mode;
	private byte enencrypt_mode;
	private byte channel;
	private byte index_key;
	private String ssid;
	private String passwd;
	private int ip;
	private int mask;
	private int gw;
	private int dns;

	public CsConnectEntity() {
	}

	public CsConnectEntity(final byte save, final byte mode,
			final byte enath_mode, final byte enencrypt_mode,
			final byte channel, final byte index_key, final String ssid,
			final String passwd, final int ip, final int mask, final int gw,
			final int dns) {
		super();
		this.save = save;
		this.mode = mode;
		this.enath_mode = enath_mode;
		this.enencrypt_mode = enencrypt_mode;
		this.channel = channel;
		this.index_key = index_key;
		this.ssid = ssid;
		this.passwd = passwd;
		this.ip = ip;
		this.mask = mask;
		this.gw = gw;
		this.dns = dns;
	}

	public byte getSave() {
		return save;
	}

	public void setSave(byte save) {
		this.save = save;
	}

	public byte getMode() {
		return mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public byte getEnath_mode() {
		return enath_mode;
	}

	public void setEnath_mode(byte enath_mode) {
		this.enath_mode = enath_mode;
	}

	public byte getEnencrypt_mode() {
		return enencrypt_mode;
	}

	public void setEnencrypt_mode(byte enencrypt_mode) {
		this.enencrypt_mode = enencrypt_mode;
	}

	public byte getChannel() {
		return channel;
	}

	public void setChannel(byte channel) {
		this.channel = channel;
	}

	public byte getIndex_key() {
		return index_key;
	}

	public void setIndex_key(byte index_key) {
		this.index_key = index_key;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public int getIp() {
		return ip;
	}

	public void setIp(int ip) {
		this.ip = ip;
	}

	public int getMask() {
		return mask;
	}

	public void setMask(int mask) {
		this.mask = mask;
	}

	public int getGw() {
		return gw;
	}

	public void setGw(int gw) {
		this.gw = gw;
	}

	public int getDns() {
		return dns;
	}

	public void setDns(int dns) {
		this.dns = dns;
	}

	public String getIpStr() {
		return DataHelper.little_intToIp(this.getIp());
	}

	public void setIp(String ip) {
		// Dotted text goes through DataHelper.little_ipToBytesByReg and then bytesToInt, and
		// getIpStr turns the int back with little_intToIp. The mask, gw and dns text setters below
		// use the same two calls.
		this.setIp(DataHelper.bytesToInt(
				DataHelper.little_ipToBytesByReg(ip), 0));
	}

	public String getMaskStr() {
		return DataHelper.little_intToIp(this.getMask());
	}

	public void setMask(String mask) {
		this.setMask(DataHelper.bytesToInt(
				DataHelper.little_ipToBytesByReg(mask), 0));
	}

	public String getGwStr() {
		return DataHelper.little_intToIp(this.getGw());
	}

	public void setGw(String gw) {
		this.setGw(DataHelper.bytesToInt(DataHelper.little_ipToBytesByReg(gw),
				0));
	}

	public String getDnsStr() {
		return DataHelper.little_intToIp(this.getDns());
	}

	public void setDns(String dns) {
		this.setDns(DataHelper.bytesToInt(
				DataHelper.little_ipToBytesByReg(dns), 0));
	}

	/**
	 * 6 + 32 + 32 + 16 = 86 bytes; ssid starts at offset 6, passwd at 38, ip at 70, mask at 74, gw
	 * at 78 and dns at 82.
	 */
	public static final int SIZE = 1 + 1 + 1 + 1 + 1 + 1 + 32 + 32 + 4 * 4;

	public void setBytes(byte[] data, int index) {
		// Needs SIZE bytes from index; for example, index 12 inside a config record requires an
		// array of at least 98 bytes.
		if (data == null || data.length < index + SIZE) {
			throw new ArrayIndexOutOfBoundsException("data length="
					+ data.length + ", index=" + index + ", SIZE=" + SIZE);
		}
		this.setSave(data[index]);
		++index;
		this.setMode(data[index]);
		++index;
		this.setEnath_mode(data[index]);
		++index;
		this.setEnencrypt_mode(data[index]);
		++index;
		this.setChannel(data[index]);
		++index;
		this.setIndex_key(data[index]);
		++index;
		try {
			// trim strips every leading and trailing character up to U+0020, which removes the
			// zero padding: "ssid" followed by 28 zero bytes reads back as "ssid". Leading or
			// trailing spaces in the stored name are dropped as well.
			this.setSsid(new String(data, index, 32, "UTF-8").trim());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		index += 32;
		try {
			// Same 32-byte read and trim as the SSID, starting 32 bytes further on.
			this.setPasswd(new String(data, index, 32, "UTF-8").trim());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		index += 32;
		this.setIp(DataHelper.bytesToInt(data, index));
		index += 4;
		this.setMask(DataHelper.bytesToInt(data, index));
		index += 4;
		this.setGw(DataHelper.bytesToInt(data, index));
		index += 4;
		this.setDns(DataHelper.bytesToInt(data, index));
	}

	public byte[] getBytes() {
		// A new array starts all zero, so any part of the ssid or passwd field that the text does
		// not fill stays zero; for example, "password" fills 8 of its 32 bytes.
		byte[] bytes = new byte[SIZE];
		int index = 0;
		bytes[index] = save;
		++index;
		bytes[index] = mode;
		++index;
		bytes[index] = enath_mode;
		++index;
		bytes[index] = enencrypt_mode;
		++index;
		bytes[index] = channel;
		++index;
		bytes[index] = index_key;
		++index;
		// ssid and passwd must be non-null; a value that encodes to more than 32 bytes is cut at
		// 32. Only the encoding exception is caught.
		try {
			System.arraycopy(ssid.getBytes("UTF-8"), 0, bytes, index,
					Math.min(ssid.getBytes("UTF-8").length, 32));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		index += 32;
		try {
			System.arraycopy(passwd.getBytes("UTF-8"), 0, bytes, index,
					Math.min(passwd.getBytes("UTF-8").length, 32));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		index += 32;
		// Addresses are written with DataHelper.intToBytes at offsets 70, 74, 78 and 82, where
		// setBytes reads them with bytesToInt.
		System.arraycopy(DataHelper.intToBytes(ip), 0, bytes, index, 4);
		index += 4;
		System.arraycopy(DataHelper.intToBytes(mask), 0, bytes, index, 4);
		index += 4;
		System.arraycopy(DataHelper.intToBytes(gw), 0, bytes, index, 4);
		index += 4;
		System.arraycopy(DataHelper.intToBytes(dns), 0, bytes, index, 4);

		return bytes;
	}

	/**
	 * Fills in a sample setting and prints its 86-byte hex encoding followed by its text form.
	 */
	public static void main(String[] args) {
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

		System.out.println(DataHelper
				.byteArrayToHexString(connectEntity.getBytes()));

		System.out.println(connectEntity.toString());
	}

	@Override
	public String toString() {
		// Addresses are shown as dotted text through the getters ending in Str rather than as raw
		// ints.
		return "CsConnectEntity [save=" + save + ", mode=" + mode
				+ ", enath_mode=" + enath_mode + ", enencrypt_mode="
				+ enencrypt_mode + ", channel=" + channel + ", index_key="
				+ index_key + ", ssid=" + ssid + ", passwd=" + passwd
				+ ", ip=" + this.getIpStr() + ", mask=" + this.getMaskStr()
				+ ", gw=" + this.getGwStr() + ", dns=" + this.getDnsStr() + "]";
	}

}
