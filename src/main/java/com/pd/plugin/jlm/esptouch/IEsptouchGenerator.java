/*
 * Declares two getters, each returning a two-dimensional byte array.
 */
package com.pd.plugin.jlm.esptouch;

public interface IEsptouchGenerator {


    public byte[][] getGCBytes2();

    public byte[][] getDCBytes2();
}
