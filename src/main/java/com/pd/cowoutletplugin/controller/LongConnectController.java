/*
 * Polls devices for status on a background Timer every 6 s, sending each one either a UDP status
 * message on port 8997 or a TCP status request through ProtocolManager. One constructor sets list
 * mode (a scan result list, mDeviceMac left null), the other single mode (one device, MAC and
 * BSSID); MyTask picks the mode by whether mDeviceMac is null. startConn schedules the task, while
 * pauseConn and stopConn cancel it and pause or drop every UDP and TCP controller. isStart is
 * written on the timer thread and read by startConn.
 */
package com.pd.cowoutletplugin.controller;

import android.app.Activity;
import android.os.Handler;

import com.pd.cowoutletplugin.network.ProtocolManager;
import com.pd.cowoutletplugin.network.ProtocolTcpController;
import com.pd.cowoutletplugin.network.ProtocolUdpController;
import com.pd.cowoutletplugin.network.TcpKeyObject;
import com.pd.cowoutletplugin.network.UdpKeyObject;
import com.pd.cowoutletplugin.protocol.ProtocolEntity;
import com.pd.jlm.util.NetworkUtil;
import com.pd.cowoutletplugin.util.ProtocolUtils;
import com.pd.cowoutletplugin.util.StringUtils;
import com.pd.jlm.communication.RestClient;
import com.pd.jlm.engine.AppEngine;
import com.pd.plugin.jlm.activity.DeviceControlActivity;
import com.pd.plugin.jlm.entity.DeviceScanResult;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LongConnectController {
	private Activity mActivity;
	private Timer mTimer;
	private MyTask myTask;
	/**
	 * Never set by the list constructor, so in list mode it stays null unless assigned elsewhere
	 * in this package.
	 */
	DeviceScanResult device;
	/**
	 * Set true only when MyTask first runs, not in startConn; cleared by pauseConn and stopConn.
	 */
	boolean isStart;
	private List<DeviceScanResult> deviceScanResultList;
	private Handler mHandler;
	String mDeviceMac;
	String mBssid;

	/**
	 * Leaves device, mDeviceMac and mBssid null, so every tick goes to handleList.
	 */
	public LongConnectController(Activity activity, Handler handler,
			List<DeviceScanResult> deviceScanResultList) {
		mActivity = activity;
		mHandler = handler;
		this.deviceScanResultList = deviceScanResultList;
	}

	/**
	 * Leaves deviceScanResultList null; with a non-null deviceMac every tick goes to handleSingle.
	 */
	public LongConnectController(Activity activity, Handler handler,
			DeviceScanResult device, String deviceMac, String bssid) {
		mActivity = activity;
		this.device = device;
		mHandler = handler;
		this.mDeviceMac = deviceMac;
		mBssid = bssid;
	}

	public List<DeviceScanResult> getDeviceScanResultList() {
		return deviceScanResultList;
	}

	public void setDeviceScanResultList(
			List<DeviceScanResult> deviceScanResultList) {
		this.deviceScanResultList = deviceScanResultList;
	}

	/**
	 * Timer period in ms (6000); the first run starts with no delay.
	 */
	private final long outTime = 6 * 1000;
	/**
	 * Staleness limit in ms: a device last refreshed 12 s ago gives 12000 > 10000 and triggers
	 * message 512.
	 */
	private final long resetStatuTime = 10 * 1000;

	/**
	 * Does nothing while isStart is true, and isStart only turns true once the task has run.
	 */
	public void startConn() {
		if (!isStart) {
			mTimer = new Timer();
			myTask = new MyTask();
			mTimer.schedule(myTask, 0, outTime);
		}
	}

	/**
	 * Keeps the protocol controllers but pauses them, whereas stopConn removes them.
	 */
	public void pauseConn() {
		isStart = false;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		ProtocolTcpController.pauseAllController();
		ProtocolUdpController.pauseAllController();
	}

	public void stopConn() {
		isStart = false;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		ProtocolTcpController.removeAllController();
		ProtocolUdpController.removeAllController();
	}

	class MyTask extends TimerTask {
		@Override
		public void run() {
			isStart = true;
			// No polling until the relay IP is known; isStart is already true and the timer keeps
			// firing.
			if (RestClient.DJN_TCP_SERVER_IP == null) {
				return;
			}
			// While offline, list mode sends message 512 with arg1 set to each list index, and
			// single mode requires mActivity to be a DeviceControlActivity for the cast to
			// succeed.
			if (!NetworkUtil.isNetworkAvailable(mActivity)) {
				if (mDeviceMac == null) {
					int deviceSize = deviceScanResultList.size();
					for (int i = 0; i < deviceSize; i++) {
						// 提示 设备 更新了！
						mHandler.obtainMessage(512, i, 0, null).sendToTarget();
					}
				} else {
					((DeviceControlActivity) mActivity).updateTimeOut();
				}
				return;
			}
			if (mDeviceMac == null) {
				handleList();
			} else {
				handleSingle();
			}
		}
	}

	/**
	 * Uses a fixed port 8997 and a null entity, so the UDP request carries no device-specific
	 * data.
	 */
	private void doUdpHandle() {
		UdpKeyObject o = new UdpKeyObject();
		o.port = 8997;
		ProtocolManager.getInstance().autoUDPStatusMessage(null, o);
	}

	/**
	 * Uses a fixed product id of 12 and targets the given device's firmware TCP address when it
	 * has one.
	 */
	private void doTcpHandle(ProtocolEntity entity, DeviceScanResult target) {
		TcpKeyObject o = new TcpKeyObject();
		o.productId = 12;
		// Without a device record (single mode built with a null device) the relay's own address
		// is used.
		o.serverIp = target != null ? target.getFirmware_tcp_ip() : RestClient.DJN_TCP_SERVER_IP;
		o.port = target != null ? target.getFirmware_tcp_port() : RestClient.DJN_TCP_SERVER_PORT;
		ProtocolManager.getInstance().autoTCPStatusMessage(entity, o);
	}

	/**
	 * Model type 1 always uses UDP; type 0 uses UDP when isUdp accepts mBssid, otherwise TCP with
	 * a status entity built from the phone number and MAC; any other model type sends nothing this
	 * tick.
	 */
	private void handleSingle() {
		if (device != null) {
			if (device.getModelType() == 1) {
				doUdpHandle();
			} else if (device.getModelType() == 0) {
				if (StringUtils.isUdp(mActivity, mBssid)) {
					doUdpHandle();
				} else {
					ProtocolEntity entity = ProtocolUtils
							.getEntityByCmdStatus(AppEngine.getInstance()
									.getPhoneNum(), mDeviceMac);
					doTcpHandle(entity, device);
				}
			}
		} else {
			if (StringUtils.isUdp(mActivity, mBssid)) {
				doUdpHandle();
			} else {
				ProtocolEntity entity = ProtocolUtils.getEntityByCmdStatus(
						AppEngine.getInstance().getPhoneNum(), mDeviceMac);
				doTcpHandle(entity, device);
			}
		}
	}

	/**
	 * Checks every entry for staleness, sends one status request per entry, and records which
	 * transports were used; after the loop, the controllers of any unused transport are removed,
	 * e.g. two entries both on UDP leave isCanTcp false and all TCP controllers are dropped.
	 */
	private void handleList() {
		long currentTime = System.currentTimeMillis();
		DeviceScanResult scanResult;
		boolean isCanTcp = false;
		boolean isCanUdp = false;
		int deviceSize = deviceScanResultList.size();
		for (int i = 0; i < deviceSize; i++) {
			scanResult = deviceScanResultList.get(i);
			if (currentTime - scanResult.getLastFreshTime() > resetStatuTime) {
				// 提示 设备 更新了！
				mHandler.obtainMessage(512, i, 0, null)
						.sendToTarget();
			}

			// When device is set, its model type rules every entry; a type other than 0 or 1 sends
			// nothing and leaves both flags false, so both transports' controllers are removed.
			if (device != null) {
				if (device.getModelType() == 1) {
					isCanUdp = true;
					doUdpHandle();
				} else if (device.getModelType() == 0) {
					if (StringUtils.isUdp(mActivity, scanResult.getBssid())) {
						isCanUdp = true;
						doUdpHandle();
					} else {
						isCanTcp = true;
						ProtocolEntity entity = ProtocolUtils
								.getEntityByCmdStatus(
										AppEngine.getInstance().getPhoneNum(),
										scanResult.getMac());
						doTcpHandle(entity, scanResult);
					}
				}
			} else {
				if (StringUtils.isUdp(mActivity, scanResult.getBssid())) {
					isCanUdp = true;
					doUdpHandle();
				} else {
					isCanTcp = true;
					ProtocolEntity entity = ProtocolUtils.getEntityByCmdStatus(
							AppEngine.getInstance().getPhoneNum(), scanResult.getMac());
					doTcpHandle(entity, scanResult);
				}
			}
		}

		if (!isCanUdp) {
			ProtocolUdpController.removeAllController();
		}
		if (!isCanTcp) {
			ProtocolTcpController.removeAllController();
		}
	}
}
