/*
 * Logs request failures through D5Logger, holding one lazily created shared instance. Each code is
 * logged, with its message when given. Nothing beyond logging happens, because the switch has only
 * a default branch.
 */
package com.pd.communication;

import com.pd.util.D5Logger;

/**
 * 处理异常
 */
public class ErrorHandler {
	private D5Logger log = new D5Logger(ErrorHandler.class);
	private static ErrorHandler errorHandler;
	public ErrorHandler() {
		
	}
	
	public static ErrorHandler getInstance(){
		if (errorHandler == null) {
			errorHandler = new ErrorHandler();
		}
		return errorHandler;
	} 
	
	public void error(int code) {
		log.error("error code:" + code);
	}
	
	public void error(int code, String msg) {
		log.error("error code:" + code + ", msg:" + msg);
		switch (code) {
		
		default:
			break;
		}
	}
}
