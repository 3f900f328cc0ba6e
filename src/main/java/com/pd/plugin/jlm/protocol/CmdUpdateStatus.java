/*
 * Holds only an empty main method and no protocol fields or encoding.
 */
package com.pd.plugin.jlm.protocol;

public class CmdUpdateStatus {
    
    public static void main(String [] args){

    }


}
