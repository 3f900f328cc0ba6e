/*
 * Holds one eagerly created AppEngine carrying the app's shared state: user info, settings, device
 * list, the protocol send and parse helpers, and the phone number. init must run before the
 * getters for settings, devices, protocol helpers or phone number return anything but null. It
 * must also run before startBackgroundService, which starts the service through the context stored
 * by init.
 */
package com.pd.jlm.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pd.util.D5Logger;
import com.pd.jlm.data.Devices;
import com.pd.jlm.data.Setting;
import com.pd.jlm.entity.MyInfo;
import com.pd.jlm.protocol.ProtocolParserUtil;
import com.pd.jlm.protocol.ProtocolSendUtil;
import com.pd.jlm.service.D5Service;
import com.pd.jlm.util.AppUtils;
import com.pd.jlm.util.NetworkUtil;

public class AppEngine {
	
	public static final int APPID = 12;
	
	// 单例对象
	private static AppEngine mInstance = new AppEngine();
	
	D5Logger log = new D5Logger(AppEngine.class);
	/**
	 * Static, so every call to init overwrites it and all instances read the same value.
	 */
	public static String phoneNum;
	
	private Context mContext;
	private MyInfo mInfo;
	private Devices mDevices;		// 设备信息管理
	private Setting mSetting;
	private ProtocolSendUtil mProtocolSendUtil;
	private ProtocolParserUtil mProtocolParserUtil;
	
	public static AppEngine getInstance() {
		return mInstance;
	}
	
	public AppEngine() {
		mInfo = new MyInfo();
	}
	
	public void init(Context context) {
		// Only an Activity is kept; for any other Context mContext stays null, though the passed
		// context is still used for the network reset and Setting.
		if(context instanceof Activity) {
			mContext = context;
		}
		
		NetworkUtil.resetNetState(context);
		
		mSetting = new Setting(context);
		mDevices = new Devices();
		phoneNum = mSetting.getPhoneNum();
		// Strips dashes and plus signs, e.g. "+12-345" becomes "12345".
		phoneNum = phoneNum.replace("-", "");
		phoneNum = phoneNum.replace("+", "");
		
		mProtocolSendUtil = new ProtocolSendUtil();
		mProtocolParserUtil = new ProtocolParserUtil();
	}
	
	public String getPhoneNum() {
		return phoneNum;
	}
	
	public Context getContext() {
		return mContext;
	}
	
	public ProtocolSendUtil getProtocolSendUtil() {
		return mProtocolSendUtil;
	}
	
	public ProtocolParserUtil getProtocolParserUtil() {
		return mProtocolParserUtil;
	}
	
	public MyInfo getMyInfo() {
		return mInfo;
	}
	
	public Setting getSetting() {
		return mSetting;
	}
	
	public Devices getDevices() {
		return mDevices;
	}

	public void startBackgroundService() {
		// Does nothing when the service is already running, so repeated calls start it once;
		// relies on the Activity context kept by init.
		if(AppUtils.isServiceRunning(mContext, D5Service.class.getName())) {
			
		} else {
			log.info("start track service");
			Intent intent = new Intent(mContext, D5Service.class);
			mContext.startService(intent);
		}
	}
}
