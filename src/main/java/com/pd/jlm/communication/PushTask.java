/*
 * Passes a push's action, URL and object straight to the protocol parser, first giving the running
 * thread a Looper.
 */
package com.pd.jlm.communication;

import android.os.Looper;

import com.pd.jlm.engine.AppEngine;

public class PushTask implements Runnable {
	
	private RestMessage mMsg;
	
	public PushTask(RestMessage msg) {
		mMsg = msg;
	}

	@Override
	public void run() {
		Looper.prepare();
		AppEngine.getInstance().getProtocolParserUtil().parser(mMsg.getAction(), mMsg.getUrl(), mMsg.getObject());
	}
}
