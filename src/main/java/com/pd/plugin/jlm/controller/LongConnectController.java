/*
 * Polls either one device or a list of devices every six seconds on a java.util.Timer, sending a
 * UDP or TCP status request through ProtocolManager for each. The single-device constructor sets
 * mDeviceMac and the list constructor leaves it null, and the timer task picks handleSingle or
 * handleList by that. Results reach the screen as Handler messages with what 512 and the list
 * index in arg1, or as updateTimeOut calls on the control activity. Call startConn to begin, and
 * pauseConn or stopConn to end. Each tick does nothing while RestClient.DJN_TCP_SERVER_IP is null.
 */
package com.pd.plugin.jlm.controller;

import android.app.Activity;
import android.os.Handler;

import com.pd.communication.RestClient;
import com.pd.engine.AppEngine;
import com.pd.plugin.jlm.activity.ApDeviceControlActivity;
import com.pd.plugin.jlm.activity.DeviceControlActivity;
import com.pd.plugin.jlm.entity.DeviceScanResult;
import com.pd.plugin.jlm.network.ProtocolManager;
import com.pd.plugin.jlm.network.ProtocolTcpController;
import com.pd.plugin.jlm.network.ProtocolUdpController;
import com.pd.plugin.jlm.network.TcpKeyObject;
import com.pd.plugin.jlm.network.UdpKeyObject;
import com.pd.plugin.jlm.protocol.ProtocolEntity;
import com.pd.plugin.jlm.protocol.ProtocolUtils;
import com.pd.jlm.util.NetworkUtil;
import com.pd.cowoutletplugin.util.StringUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 长连接控制类.
 */
public class LongConnectController {

	// 存储入参信息, 用于重连
	// 单个
	DeviceScanResult device;
	String mDeviceMac;
	String mBssid;
	private Activity mActivity;
	// 是否已启动
	boolean isStart;

	
	// 用于重连，数组
	private List<DeviceScanResult> deviceScanResultList;

	/**
	 * Polling period in milliseconds. The first run happens at once and each later run follows
	 * 6000 ms after the one before.
	 */
	private final long outTime = 6000;
	private Timer mTimer;
	private MyTask myTask;
	
	//重置设备连接状态时间限制
	private final long resetStatuTime = 10*1000;

	/**
	 * Receives the 512 messages, whose arg1 is an index into deviceScanResultList.
	 */
	private Handler mHandler;
	
	/**
	 * 单个空调控制.
	 * 
	 * @param activity
	 * @param handler
	 * @param device
	 * @param deviceMac
	 * @param bssid
	 */
	public LongConnectController(Activity activity, Handler handler, DeviceScanResult device, 
			String deviceMac, String bssid) {
		mActivity = activity;
		this.device = device;
		mHandler = handler;
		
		mDeviceMac = deviceMac;
		mBssid = bssid;
	}
	/**
	 * 多个.
	 * @param result
	 */
	public LongConnectController(Activity activity, Handler handler, List<DeviceScanResult> result) {
		mActivity = activity;
		mHandler = handler;
		deviceScanResultList = result;
	}
	public List<DeviceScanResult> getDeviceScanResultList() {
		return deviceScanResultList;
	}
	public void setDeviceScanResultList(List<DeviceScanResult> deviceScanResultList) {
		this.deviceScanResultList = deviceScanResultList;
	}
	public void startConn() {
		if(!isStart) {
			// A fresh Timer is made on every start because a cancelled Timer cannot schedule
			// again. isStart becomes true only once the task first runs.
			mTimer = new Timer();
			myTask = new MyTask();
			mTimer.schedule(myTask, 0, outTime);
		}
	}
	/**
	 * Unlike stopConn, this keeps the UDP and TCP controllers and pauses them through
	 * pauseAllController instead of removing them.
	 */
	public void pauseConn() {
		isStart = false;
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		ProtocolTcpController.pauseAllController();
		ProtocolUdpController.pauseAllController();
	}
	public void stopConn() {
		isStart = false;
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		ProtocolTcpController.removeAllController();
		ProtocolUdpController.removeAllController();
	}
	private void doUdpHandle() {
		UdpKeyObject keyObject = new UdpKeyObject();
		// Every UDP poll uses a key with port 8997 and a null entity, whichever device asked.
		keyObject.port = 8997;
		ProtocolManager.getInstance().autoUDPStatusMessage(null, keyObject);
	}
	private void doTcpHandle(ProtocolEntity entity, DeviceScanResult device) {
		TcpKeyObject keyObject = new TcpKeyObject();
		keyObject.productId = 12;
		// The TCP target is the device's own firmware_tcp_ip and firmware_tcp_port.
		keyObject.serverIp = device.getFirmware_tcp_ip();
		keyObject.port = device.getFirmware_tcp_port();
		ProtocolManager.getInstance().autoTCPStatusMessage(entity, keyObject);
	}
	
	private void handleSingle() {
		// modelType 1 polls over UDP. modelType 0 picks UDP or TCP through StringUtils.isUdp on
		// the stored bssid. Any other value sends nothing.
		if(device.getModelType() == 1) {
			doUdpHandle();
		} else if(device.getModelType() == 0) {
			if(StringUtils.isUdp(mActivity, mBssid)) {
				doUdpHandle();
			} else {
				ProtocolEntity entity = ProtocolUtils.getEntityByCmdStatus(AppEngine.getInstance().getPhoneNum(), mDeviceMac);
				doTcpHandle(entity, device);
			}
		}
	}
	
	long lastTime;
	private void handleList() {
		// One timestamp is taken per pass, and every device's staleness in that pass is measured
		// against it.
		lastTime = System.currentTimeMillis();
		boolean isUdpUsed = false;
		boolean isTcpUsed = false;
		int size = deviceScanResultList.size();
		DeviceScanResult device;
		for(int i = 0; i < size; i ++) {
			device = deviceScanResultList.get(i);
			//超过10s没有接收到硬件同步时间消息，通知连接状态变化
			if(lastTime-device.getLastFreshTime()>resetStatuTime){
				// For example, lastTime 100000 and lastFreshTime 85000 give 15000, which exceeds
				// 10000, so index i is reported. Polling of that device still goes on below.
				mHandler.obtainMessage(512,i,0,null).sendToTarget();
			}
			if(device.getModelType() == 1) {
				isUdpUsed = true;
				// doUdpHandle runs once for each UDP device in the pass, each time with an
				// identical key.
				doUdpHandle();
			} else if(device.getModelType() == 0) {
				if(StringUtils.isUdp(mActivity, device.getBssid())) {
					isUdpUsed = true;
					doUdpHandle();
				} else {
					isTcpUsed = true;
					ProtocolEntity entity = ProtocolUtils.getEntityByCmdStatus(AppEngine.getInstance().getPhoneNum(), device.getMac());
					doTcpHandle(entity, device);
				}
			}
		}
		// Controllers of a transport that no device used in this pass are removed. For example, a
		// list of TCP-only devices drops all UDP controllers.
		if(!isUdpUsed) {
			ProtocolUdpController.removeAllController();
		}
		if(!isTcpUsed) {
			ProtocolTcpController.removeAllController();
		}
	}
	
	class MyTask extends TimerTask {

		@Override
		public void run() {
			// Set on the timer thread, so isStart turns true only after the first run.
			isStart = true;
			if(RestClient.DJN_TCP_SERVER_IP != null) {
				if(NetworkUtil.isNetworkAvailable(mActivity)) {
					if(mDeviceMac == null) {
						handleList();
					} else {
						handleSingle();
					}
				} else {
					// With no network, no request is sent. List mode reports every index through
					// message 512, and single mode tells the control activity of a timeout.
					if(mDeviceMac == null) {
						int size = deviceScanResultList.size();
						for(int i = 0; i < size; i ++) {
							mHandler.obtainMessage(512,i,0,null).sendToTarget();
						}
					} else {
						if(mActivity instanceof DeviceControlActivity) {
							((DeviceControlActivity)mActivity).updateTimeOut();
						} else if(mActivity instanceof ApDeviceControlActivity) {
							((ApDeviceControlActivity)mActivity).updateTimeOut();
						}
					}
				}
			}
		}
		
	}
}
