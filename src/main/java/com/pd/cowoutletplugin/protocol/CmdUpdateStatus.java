/*
 * Contains only an empty main method, so running it does nothing.
 */
package com.pd.cowoutletplugin.protocol;

public class CmdUpdateStatus
{

    public static void main(String[] args) {

    }
}
