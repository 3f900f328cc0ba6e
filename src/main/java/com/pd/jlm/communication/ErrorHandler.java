/*
 * Process-wide error sink reached through a lazily created single instance; both error overloads
 * write the code, and the message when given, to the class logger and do nothing else.
 */
package com.pd.jlm.communication;

import com.pd.util.D5Logger;

import org.apache.http.HttpStatus;

public class ErrorHandler {
	
	private D5Logger log = new D5Logger(ErrorHandler.class);
	private static ErrorHandler errorHandler;
	
	public static ErrorHandler getInstance() {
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
		
		case HttpStatus.SC_NOT_FOUND:
			
			
		case HttpStatus.SC_INTERNAL_SERVER_ERROR:
			
		
		}
	}
}
