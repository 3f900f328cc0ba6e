/*
 * Integer action codes shared as constants: request kinds in the 100s and push subtypes from 1001,
 * with PUSH itself 104.
 */
package com.pd.jlm.communication;

public interface D5Action {
	
	public static final int ILLEGAL = 100;
	public static final int SMS_VERIFY = 101;
	public static final int REGISTER = 102;
	public static final int LOGIN = 103;
	
	// push
	public static final int PUSH = 104;
	public static final int PUSH_MESSAGE = 1001;
	public static final int PUSH_ALBUM = 1002;
	public static final int PUSH_SYSTEM = 1003;
}
