/*
 * Encodes Wi-Fi connection settings into a fixed 86-byte body and decodes them back. Six
 * single-byte settings come first, then the SSID and password as 32-byte UTF-8 regions, then IP,
 * mask, gateway and DNS as 4-byte ints converted by DataHelper. Each address can also be set or
 * read as a dotted string: the String overloads convert through the little_ helpers in DataHelper
 * and store the result in the same int field that getBytes writes.
 */
package com.pd.plugin.jlm.protocol;

import com.pd.plugin.jlm.util.DataHelper;

import java.io.UnsupportedEncodingException;

public class CsConnectEntity {
	private byte save;
	/**
	 * 0x00: AdHoc 
	 * 0x01: Managed AP Mode 
	 * 0x02: Express Easy Link 
	 * 0x03: Simple Config 
	 * 0x04: AdvanceAdHoc(Not Support) 
	 * 0x05: AdvanceSmartLink 
	 */
	private byte mode;
	
	/**
	  * 0x00: NO_AUTH 
	  * 0x01:WPA_AUTH_OPEN 
	  * 0x02: WPA_AUTH_SHARED 
	  * 0x04: WPA_AUTH_WPA 
	  * 0x08: WPA_AUTH_WPAPSK 
	  * 0x10: WPA_AUTH_WPA2 
	  * 0x20: WPA_AUTH_WPA2PSK
	  */     
	private byte enath_mode;
	
	/**
	 * 0x00: ENCRYP_NONE 
	 * 0x01: ENCRYP_WEP 
	 * 0x02: ENCRYP_TKIP 
	 * 0x03: ENCRYPT_AES 
	 */
	private byte enencrypt_mode;
	
	private byte channel;
	
	private byte index_key;
	
	private String ssid;
	
	private String passwd;
	/**
	 * Each int holds what bytesToInt yields from the bytes of a dotted address, and the matching
	 * ...Str getter turns it back into text with little_intToIp.
	 */
	private int ip;
	private int mask;
	private int gw;
	private int dns;
	
	/**
	 * Takes every field in layout order; the no-argument constructor instead leaves bytes and ints
	 * at 0 and both strings null, and getBytes needs both strings set.
	 */
	public CsConnectEntity(byte save, byte mode, byte enath_mode,
			byte enencrypt_mode, byte channel, byte index_key, String ssid,
			String passwd, int ip, int mask, int gw, int dns) {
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




	public CsConnectEntity() {
		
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
	return DataHelper.little_intToIp(ip);
}

/**
 * Parses dotted text to bytes with little_ipToBytesByReg, then reads those bytes as one int from
 * offset 0 before storing it through setIp(int).
 */
public void setIp(String ip){
	this.setIp(DataHelper.bytesToInt(DataHelper.little_ipToBytesByReg(ip),0));
}

public String getMaskStr() {
    return DataHelper.little_intToIp(mask);
}

/**
 * Uses the same conversion as setIp(String); the gateway and DNS setters below follow it as well.
 */
public void setMask(String mask){
	this.setMask(DataHelper.bytesToInt(DataHelper.little_ipToBytesByReg(mask),0));
}

public String getGwStr() {
    return DataHelper.little_intToIp(gw);
}

public void setGw(String gw){
	this.setGw(DataHelper.bytesToInt(DataHelper.little_ipToBytesByReg(gw),0));
}

public String getDnsStr() {
    return DataHelper.little_intToIp(dns);
}

public void setDns(String dns){
	this.setDns(DataHelper.bytesToInt(DataHelper.little_ipToBytesByReg(dns),0));
}

public void setBytes(byte[] bytes, int index) {
	// The buffer must hold index + 86 bytes, so with index 4 its length must be at least 90.
	if(bytes == null || bytes.length < index + SIZE){
		throw new ArrayIndexOutOfBoundsException("data length=" + bytes.length
				+ ", index=" + index + ", SIZE=" + SIZE);
	}
	setSave(bytes[index]);
	setMode(bytes[index+1]);
	setEnath_mode(bytes[index+2]);
	setEnencrypt_mode(bytes[index+3]);
	setChannel(bytes[index+4]);
	setIndex_key(bytes[index+5]);
    try {
		// The SSID sits at offsets 6 to 37 and the password at 38 to 69, and trim() strips the
		// zero padding after a short value.
		setSsid(new String(bytes, index+6, 32, "UTF-8").trim());
	} catch (UnsupportedEncodingException e) {
	    e.printStackTrace();
	}
    try {
    	setPasswd(new String(bytes, index+38, 32, "UTF-8").trim());
    } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
    }
	// The address ints start at offset 70, right after the two strings: 6 + 32 + 32 = 70.
	setIp(DataHelper.bytesToInt(bytes, index+70));
	setMask(DataHelper.bytesToInt(bytes, index+74));
	setGw(DataHelper.bytesToInt(bytes, index+78));
	setDns(DataHelper.bytesToInt(bytes, index+82));
}

public byte[] getBytes() {
	byte[] bytes = new byte[SIZE];
	bytes[0] = save;
	bytes[1] = mode;
	bytes[2] = enath_mode;
	bytes[3] = enencrypt_mode;
	bytes[4] = channel;
	bytes[5] = index_key;
	try {
		// ssid must not be null, because the NullPointerException is not caught; bytes past the
		// string's length stay zero from the new array.
		System.arraycopy(ssid.getBytes("UTF-8"), 0, bytes, 6, ssid.getBytes("UTF-8").length);
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	}
	try {
		// The same holds for passwd, which is copied from offset 38.
		System.arraycopy(passwd.getBytes("UTF-8"), 0, bytes, 38, passwd.getBytes("UTF-8").length);
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	}
	System.arraycopy(DataHelper.intToBytes(ip), 0, bytes, 70, 4);
	System.arraycopy(DataHelper.intToBytes(mask), 0, bytes, 74, 4);
	System.arraycopy(DataHelper.intToBytes(gw), 0, bytes, 78, 4);
	System.arraycopy(DataHelper.intToBytes(dns), 0, bytes, 82, 4);
	return bytes;
}
 
 /**
  * Builds a sample configuration and prints its encoded hex and its text form.
  */
 public static void main(String [] args){
 	CsConnectEntity csc = new CsConnectEntity();
 	csc.setChannel((byte) 1);
 	csc.setDns("192.168.1.1");
 	csc.setEnath_mode((byte) 0);
 	csc.setEnencrypt_mode((byte) 0);
 	csc.setGw("192.168.1.1");
 	csc.setIndex_key((byte) 0);
 	csc.setIp("192.168.1.231");
 	csc.setMask("255.255.255.0");
 	csc.setMode((byte) 6);
 	csc.setPasswd("password");
 	csc.setSave((byte) 1);
 	csc.setSsid("ssid");
 	System.out.println(DataHelper.byteArrayToHexString(csc.getBytes()));
 	System.out.println(csc.toString());

 }

@Override
public String toString() {
	return "CsConnectEntity [save=" + save + ", mode=" + mode
			+ ", enath_mode=" + enath_mode + ", enencrypt_mode="
			+ enencrypt_mode + ", channel=" + channel + ", index_key="
			+ index_key + ", ssid=" + ssid + ", passwd=" + passwd + ", ip="
			+ this.getIpStr() + ", mask=" + this.getMaskStr() + ", gw=" + this.getGwStr()
			+ ", dns=" + this.getDnsStr() + "]";
}

/**
 * 6 single bytes + 2 × 32 string bytes + 4 × 4 address bytes = 86.
 */
public static final int SIZE = 86 ;
}
