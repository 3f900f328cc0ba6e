/*
 * Works through a list of scanned devices one at a time. configDevice sends a set-server frame
 * over a one-shot UDP exchange, setServer reacts to the device's reply, and addFamilyResult reacts
 * to the server's answer to the add request before moving on. currentIndex is only ever set to 0
 * and each handled device is removed, so the head of deviceList is always the device in progress.
 * The constructor registers the instance on the event bus, which delivers to both subscriber
 * methods. A location fix arriving in mHandler fills gps, which goes out with the add request;
 * before any fix, gps is null.
 */
package com.pd.plugin.jlm.protocol;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.pd.R;
import com.pd.communication.RestClient;
import com.pd.engine.AppEngine;
import com.pd.plugin.jlm.activity.BaseActivity;
import com.pd.plugin.jlm.activity.DeviceAddActivity;
import com.pd.plugin.jlm.entity.Cmd;
import com.pd.plugin.jlm.entity.DeviceScanResult;
import com.pd.plugin.jlm.network.ProtocolManager;
import com.pd.plugin.jlm.network.UdpKeyObject;
import com.pd.plugin.jlm.util.CowCons;
import com.pd.plugin.jlm.util.DataHelper;
import com.pd.util.BaiduLocation;
import com.pd.util.BusProvider;
import com.pd.util.DeviceUtils;
import com.pd.util.RecodeUtil;
import com.pd.cowoutletplugin.util.StringUtils;
import com.pd.cowoutletplugin.util.ToastUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 依次为设备配置服务器地址，成功后向服务器添加设备
 */

public class AddPDCZDeviceManager {
	/**
	 * Devices still to handle; index 0 is the one being configured or added.
	 */
	private List<DeviceScanResult> deviceList;
	private int currentIndex;
	private BaseActivity mBaseActivity;
	private Handler updateDeviceListHandler;
	/**
	 * Text of the form "longitude,latitude", e.g. "116.4,39.9", built in mHandler.
	 */
	String gps;
	BDLocation mLocation;
	
	/**
	 * Only WHAT_LOCATION_OK is handled; any other message is ignored and leaves gps as it was.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BaiduLocation.WHAT_LOCATION_OK:// 百度定位成功
				mLocation = (BDLocation) msg.obj;
				gps = mLocation.getLongitude()+","+mLocation.getLatitude();
				break;
			}
		}
	};
	
	/**
	 * The location request starts before the list exists, and bus registration happens here so
	 * that replies to the first configDevice can reach this instance.
	 */
	public AddPDCZDeviceManager(BaseActivity baseActivity,Handler updateDeviceListHandler){
		mBaseActivity = baseActivity;
		currentIndex = 0;
		this.updateDeviceListHandler = updateDeviceListHandler;
		BaiduLocation bd = new BaiduLocation();
		bd.getLocation(mHandler);
		deviceList = new ArrayList<DeviceScanResult>();
		BusProvider.getInstance().register(this);
	}
	
	/**
	 * Appends to the existing list and restarts at index 0, but configures the first element of
	 * the argument; an empty argument makes get(0) throw IndexOutOfBoundsException.
	 */
	public void setDeviceList(List<DeviceScanResult> deviceLis){
		this.deviceList.addAll(deviceLis);
		currentIndex = 0;
		configDevice(deviceLis.get(currentIndex));
	}
	

	/**
	 * Server address and port written into every set-server body built by configDevice.
	 */
	private String ip = RestClient.DJN_TCP_SERVER_IP;
	
	private int port = RestClient.DJN_TCP_SERVER_PORT;


	
	/**
	 * The key pairs the entity's device IP with CowCons.UDP_SERVER_PORT for
	 * ProtocolManager.autoUDPOnceMessage.
	 */
	private void doUdpHandle(ProtocolEntity e) {
		UdpKeyObject key = new UdpKeyObject();
		key.deviceIp = e.getDeviceIp();
		key.port = CowCons.UDP_SERVER_PORT;
		ProtocolManager.getInstance().autoUDPOnceMessage(e, key);
	}
	
	public void configDevice(DeviceScanResult device){
		ProtocolEntity e = new ProtocolEntity();
		e.setDeviceIp(device.getIp());
		e.setSrcMac(AppEngine.getInstance().getPhoneNum());
		e.setDestMac(device.getMac());
		e.setCmd(Cmd.server);
		e.setFlag((byte) 1);
		CmdSetServer server = new CmdSetServer(ip,port);
		e.setBody(server.getBytes());
		e.setSn((byte) 1);
		
		e.setVersion((byte) 5);
		e.setType(ProtocolEntity.TYPE_APP);
		e.setCheckCode(ProtocolEntity.CHECKCODE);
		// The checksum is computed over the otherwise complete frame, so it has to stay the last
		// field set; any field changed after it would not be covered.
		e.setChecksum(ProtocolEntity.countCheckSum(e.getBytes()));
		doUdpHandle(e);
	}
	
	/**
	 * A non-OK status shows the text RecodeUtil maps from the numeric status and returns, leaving
	 * the device at the head of the list for no further step.
	 */
	@Subscribe
	public void addFamilyResult(JSONObject result){
		String cmd = null;
		try {
			cmd = result.getString("cmd");
			final String status = result.getString("status");
			if(!status.equals(CowCons.PROTOCOL_OK)){
				mBaseActivity.operateUpdateUI(new Runnable() {
					@Override
					public void run() {
						ToastUtils.showText(mBaseActivity,RecodeUtil.getStringByCode(mBaseActivity, Integer.parseInt(status), ""));	
					}
				});
				return ;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// a result without its status is no success
			cmd = null;
		}
		
		// If cmd or status is missing, the JSONException is caught and cmd is null, which takes the
		// failure branch below. On success the MAC goes out as message 8193, the device is dropped
		// and the next is configured. When none are left, the activity finishes.
		if(cmd != null && cmd.equals("add_family_device")){
			// The MAC must be read before remove, which shifts the next device into index 0.
			updateDeviceListHandler.obtainMessage(DeviceAddActivity.removeAddSuccessedDevice, 0, 0,deviceList.get(currentIndex).getMac()).sendToTarget();
			deviceList.remove(currentIndex);
			System.err.println("addFamilyResult======================"+deviceList.size());
			if(deviceList.size()>0){
				configDevice(deviceList.get(currentIndex));
			}else{
				mBaseActivity.operateUpdateUI(new Runnable() {
					@Override
					public void run() {
						ToastUtils.showText(mBaseActivity, mBaseActivity.getResources().getString(R.string.add_device_success));	
						mBaseActivity.missBar();
						mBaseActivity.finish();
					}
				});
			}
		}else{
			// A JSONObject with an OK status but any other cmd also lands here and finishes the
			// activity.
			mBaseActivity.operateUpdateUI(new Runnable() {
				@Override
				public void run() {
					ToastUtils.showText(mBaseActivity, mBaseActivity.getResources().getString(R.string.caozuo_failed));	
					mBaseActivity.missBar();
					mBaseActivity.finish();
				}
			});
		}
	}
	

	
	
	/**
	 * Every ProtocolEntity posted on the bus reaches this method; only those whose cmd is
	 * Cmd.server are acted on.
	 */
	@Subscribe
	public void setServer(final ProtocolEntity e) {
		if(e.getCmd() == Cmd.server.num()){
			if(e.getFlag() == 1){
				// Flag 1 drops the head device, starts the next one and shows device_off1; unlike
				// the add path, an empty list does not finish the activity.
				deviceList.remove(currentIndex);
				if(deviceList.size()>0){
					configDevice(deviceList.get(currentIndex));
				}
				mBaseActivity.operateUpdateUI(new Runnable() {
					@Override
					public void run() {
						mBaseActivity.missBar();
						ToastUtils.showText(mBaseActivity, mBaseActivity.getResources().getString(R.string.device_off1));	
					}
				});
			}else{
				// The first four body bytes are read as an int error code for ErrorCodeInfo; the
				// device stays at the head of the list.
				if(e.getFlagIsError()){
					mBaseActivity.operateUpdateUI(new Runnable() {
						@Override
						public void run() {
							mBaseActivity.missBar();
							ToastUtils.showText(mBaseActivity, mBaseActivity.getResources().getString(R.string.caozuo_failed)+":" +
									""+ ErrorCodeInfo.getError(mBaseActivity, DataHelper.bytesToInt(e.getBody(), 0)));	
						}
					});
				}else{
					//当配置服务器成功时，调用addFamilyDevice接口
					DeviceScanResult device = deviceList.get(currentIndex);
					// BSSID of the Wi-Fi network the phone is on, sent with the add request
					// alongside gps; the JSON answer with cmd add_family_device is handled by
					// addFamilyResult.
					String wifiBssid = DeviceUtils.getWifiBSSID(mBaseActivity);
					AppEngine.getInstance().getProtocolSendUtil()
					.addFamilyDevice(device.getDeviceType(), RestClient.DJN_TCP_SERVER_ID, StringUtils.formatMac(device.getMac()), 
							device.getNickName(), 142, "X1", gps, wifiBssid);
				}
			}
		}
	}
}
