/*
 * Runs a repeating location-report loop on whatever thread executes it. Each round makes sure
 * AppEngine is initialised from the Context carried in the message. When tracking is enabled in
 * settings, it then asks BaiduLocation for a fix that is delivered to the given Handler, and
 * sleeps. The constructor sets the running flag and close clears it, so the loop stops at its next
 * check, after the current sleep ends.
 */
package com.pd.jlm.communication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pd.util.D5Logger;
import com.pd.jlm.engine.AppEngine;
import com.pd.util.BaiduLocation;

/**
 * 固定间隔1200000毫秒，去定位上报
 *
 */
public class UploadTrackTask implements Runnable {
	
	D5Logger log = new D5Logger(getClass());
	
	private RestMessage mMsg;
	private boolean flag = false;
	private BaiduLocation loation = null;
	private Handler mHandler = null;
	
	public UploadTrackTask(RestMessage msg, Handler handler) {
		mMsg = msg;
		mHandler = handler;
		flag = true;
		if (mMsg == null) {
			log.error("RestMessage is NULL!");
		} else if (!(mMsg.getObject() instanceof Context)) {
			log.error("RestMessage object is not instanceof Context!");
		} else if (null==loation) {
			loation = BaiduLocation.getInstance();
		}
	}
	

	@Override
	public void run() {
		// Gives this worker thread a Looper once, before any location call is made from it inside
		// the loop.
		Looper.prepare();
		while (flag) {
			log.info("track task begin location...");
			try {
				if (AppEngine.getInstance().getSetting() == null) {
					AppEngine.getInstance().init( (Context) mMsg.getObject());
				}
				if (AppEngine.getInstance().getSetting().getTrackStatus()) {
					BaiduLocation.getInstance().getLocation(mHandler);
				}
			} catch (Exception e) {
				log.error("Exception", e);
			}
			try {
				log.info("track task begin sleeping[1200000]ms...");
				Thread.sleep(1200000L);
			} catch (InterruptedException e) {
				log.error("InterruptedException", e);
			}
		}
	}
	
	public void close() {
		log.info("track task closed");
		flag = false;
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
		loation = null;
	}

}
