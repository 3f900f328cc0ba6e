/*
 * Declares getters returning data as a char array and as a byte array.
 */
package com.pd.plugin.jlm.esptouch;

public interface ICodeData {

    public char[] getU8s();

    public byte[] getBytes();
}
