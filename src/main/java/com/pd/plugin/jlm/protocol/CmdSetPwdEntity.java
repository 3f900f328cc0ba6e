/*
 * Carries a password in a fixed 32-byte field. setBytes decodes 32 bytes at start with the
 * platform charset and trims the padding; getBytes writes the UTF-8 bytes into a zeroed 32-byte
 * array.
 */
package com.pd.plugin.jlm.protocol;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class CmdSetPwdEntity implements Serializable{

    private static final long serialVersionUID = 1L;

    public static final int SIZE = 32;
    
    private String password;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setBytes(byte[] bytes,int start){
	    if(bytes == null || bytes.length < (start + SIZE)){
            throw new ArrayIndexOutOfBoundsException("data length="+bytes.length+", index="+start+", SIZE="+SIZE);
        }
	    setPassword(new String(bytes, start, SIZE).trim());
	}
	
	
	public byte[] getBytes(){
	    byte[] result = new byte[SIZE];
	    try {
			// The copy length is capped at SIZE: a 40-byte password keeps its first 32 bytes, and
			// a 5-byte one is followed by 27 zero bytes.
			System.arraycopy(password.getBytes("UTF-8"), 0, result, 0, (password.getBytes("UTF-8").length<SIZE)?password.getBytes("UTF-8").length:SIZE);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	    
	    return result;
	}
}
