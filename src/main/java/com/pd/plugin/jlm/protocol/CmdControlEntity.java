/*
 * Holds one int control value and converts it to and from its 4-byte body form. setBytes reads
 * SIZE bytes at start through DataHelper.bytesToInt and getBytes writes DataHelper.intToBytes, so
 * the byte order is DataHelper's.
 */
package com.pd.plugin.jlm.protocol;

import com.pd.plugin.jlm.util.DataHelper;

import java.io.Serializable;

public class CmdControlEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final int SIZE = 4;
    
    private int control;

	public int getControl() {
		return control;
	}

	public void setControl(int control) {
		this.control = control;
	}
	
	public void setBytes(byte[] bytes,int start){
	    // A buffer shorter than start + 4 throws ArrayIndexOutOfBoundsException.
	    if(bytes == null || bytes.length < (start + SIZE)){
            throw new ArrayIndexOutOfBoundsException("data length="+bytes.length+", index="+start+", SIZE="+SIZE);
        }
	    setControl(DataHelper.bytesToInt(bytes, start));
	}
	
	
	public byte[] getBytes(){
	    byte[] result = new byte[SIZE];
	    byte[] itemBytes = DataHelper.intToBytes(this.control);
	    System.arraycopy(itemBytes, 0, result, 0, SIZE);
	    return result;
	}
}
