/*
 * Requests a position fix from the Baidu location client held by AppEngine and reports the outcome
 * to a caller's Handler as a Message. getLocation stores the handler and scan span, applies the
 * client options, registers this object as listener, then either asks an already running client
 * for a fix or starts it. onReceiveLocation posts WHAT_LOCATION_OK or WHAT_LOCATION_FAILED, stops
 * the client and unregisters itself. The shared instance keeps only the latest handler, span and
 * locationType, so a new request replaces the target of an earlier one.
 */
package com.pd.util;

import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pd.engine.AppEngine;

public class BaiduLocation implements BDLocationListener {

	public static final int WHAT_LOCATION_OK = 10010;
	public static final int WHAT_LOCATION_FAILED = 10011;
	D5Logger log = new D5Logger(this.getClass());
	private static BaiduLocation location = null;
	private LocationClient mLocationClient;
	private Handler mHandler;
	private int spanTime = 0;
	private int locationType = 0;// 0:读取经纬度，1：逆经纬地址

	/**
	 * Lazily creates one shared instance on the first call and returns that same object
	 * afterwards.
	 */
	public static BaiduLocation getInstance() {
		if (location == null) {
			location = new BaiduLocation();
		}
		return location;
	}

	public void getLocation(Handler handler, int scanSpanTime) {
		mHandler = handler;
		spanTime = scanSpanTime;
		mLocationClient = AppEngine.getInstance().getLocationClient();
		// setLocationOption reads both spanTime and mLocationClient, so it has to run after both
		// are assigned and before the client is started or asked for a fix.
		setLocationOption();
		mLocationClient.registerLocationListener(this);
		// A client that is already running is asked for a fresh fix; otherwise start() begins
		// locating and the first result arrives through onReceiveLocation.
		if (mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		} else
			mLocationClient.start();
	}

	public void getLocation(Handler handler) {
		getLocation(handler, 0);
		locationType = 0;
	}

	public void getLocationAddress(Handler handler) {
		getLocation(handler, 0);
		locationType = 1;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (mHandler != null) {
			Message msg;
			// 161 视为定位成功
			if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				// locationType 1 sends only the address string, which setIsNeedAddress(true) makes
				// available; any other value sends the whole BDLocation object.
				if (locationType == 1) {
					msg = mHandler.obtainMessage(WHAT_LOCATION_OK, location.getAddrStr());
				} else {
					msg = mHandler.obtainMessage(WHAT_LOCATION_OK, location);
				}
			} else {
				msg = mHandler.obtainMessage(WHAT_LOCATION_FAILED, "ERROR CODE:" + location.getLocType());
			}
			msg.sendToTarget();
			// Stopping the client and unregistering after the first result makes each call a
			// one-shot request, even when a non-zero scan span was given.
			mLocationClient.stop();
			mLocationClient.unRegisterLocationListener(this);
		} else {
			log.error("Handler is null");
		}
	}
	
	
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setScanSpan(spanTime);// 默认只定位一次
		if (mLocationClient != null) {
			mLocationClient.setLocOption(option);
		}
	}
}
