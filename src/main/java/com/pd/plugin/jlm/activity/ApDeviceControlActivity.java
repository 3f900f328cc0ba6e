/*
 * Controls one door device from the phone while it is joined to the device's own Wi‑Fi network.
 * The screen joins the network named in the intent, opens a LongConnectController and sends
 * ProtocolEntity packets (rconfig, control, update_url) through ProtocolManager. Replies arrive in
 * onProtocolMessage, which updates the online, lock, door and control fields and posts codes to
 * myHandler, so changView and the upgrade dialog run on the main thread. A one-second Timer, the
 * five-second checkWifi thread and a ten-second one-shot feed the same fields. init must run
 * first, because it sets mOuter and loads device from the intent.
 */
package com.pd.plugin.jlm.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pd.R;
import com.pd.daos.PluginDBManager;
import com.pd.engine.AppEngine;
import com.pd.model.FirmwareModel;
import com.pd.model.PluginModel;
import com.pd.jlm.common.Utils;
import com.pd.plugin.jlm.controller.LongConnectController;
import com.pd.plugin.jlm.entity.Cmd;
import com.pd.plugin.jlm.entity.DeviceScanResult;
import com.pd.plugin.jlm.network.ProtocolManager;
import com.pd.plugin.jlm.network.TcpKeyObject;
import com.pd.plugin.jlm.protocol.CmdControlEntity;
import com.pd.plugin.jlm.protocol.CmdRConfigEntity;
import com.pd.plugin.jlm.protocol.CmdStatusEntity;
import com.pd.plugin.jlm.protocol.CmdUpdateUrl;
import com.pd.plugin.jlm.protocol.ErrorCodeInfo;
import com.pd.plugin.jlm.protocol.ProtocolEntity;
import com.pd.plugin.jlm.util.DataHelper;
import com.pd.cowoutletplugin.util.StringUtils;
import com.pd.cowoutletplugin.util.ToastUtils;
import com.pd.util.WIFIAdmin;
import com.pd.widget.UpdateRomDialog;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ApDeviceControlActivity extends BaseActivity implements OnClickListener {
	/**
	 * Request code for ApDeviceSetActivity; onActivityResult acts only on results carrying this
	 * code.
	 */
	private static final int REQ_SET=0x6f;
	private RelativeLayout rlOnline, rlOffline;// 在线、离线界面
	private LinearLayout onEnable_li,offEnable_li;
	private TextView tvTitle, tvText;
	private ImageView ivOnOff, ivStop, ivLock, ivUSBOnOff;
	private TextView tvLock;
	
	/**
	 * True while the phone is on the device's BSSID with a usable IP; every control button does
	 * nothing while it is false.
	 */
	private boolean isOnline;
	/**
	 * Flipped by each lock click before the command is sent; when a control reply reports status
	 * 3, lockStatus becomes 1 if this is true and 2 if it is false.
	 */
	private boolean isLock;  
	private WIFIAdmin wifi;
	private String deviceNickname;
	private String deviceMac;// 设备mac
	private String deviceIp;// 设备ip
	private String pwd;
	/**
	 * Set by every status packet: true when the reported door status differs from savelastStatus.
	 * While true, changView shows the door's resting text instead of an action in progress.
	 */
	private boolean changeDoorStatus;
	/**
	 * True for the read sent by doRconfig and false for upgrade polls sent by updateRconfig;
	 * onProtocolMessage uses it to tell the two kinds of rconfig reply apart.
	 */
	private boolean firstReconfig;
	/**
	 * True after a status packet and false after a control packet; it picks which branch of
	 * changView sets tvText.
	 */
	private boolean doorStatusFrom = true;
	private boolean isDuang;
	private String bssid, ssid, phoneMac;
	/**
	 * Arm the 30-second windows for opening, closing and stopping. They start false, so a window
	 * only opens after a fallback branch of changView has set its flag true.
	 */
	private boolean fisrtTime1,fisrtTime2,fisrtTime3;
	private WifiManager wifiManager;
	private ArrayList<ScanResult> list;
	DeviceScanResult device;

	private SoundPool duang;// 声音池

	private final int UPDATE_CONFIG_TIP = 38; //更新设备状态提示
	private final int UPDATE_CONFIG = 32; //更新设备状态
	private final int UPDATE_UPGRADE_STATUS_FAILED = 33; //升级失败
	private final int UPDATE_UPGRADE_STATUS_DELAY = 34;
	private final int UPDATE_BTN1 = 272;
	private final int UPDATE_BTN2 = 273;
	private final int UPDATE_BTN3 = 274;
	private final int UPDATE_UPGRADE_STATUS_SUCCESS = 25;
	private final int UPDATE_UPGRADE_STATUS_CONFIG = 35;
	private final int GET_WIFI_INFO = 26;
	private final int changeWifi = 27;

	private UpdateRomDialog dialog;
	private String newVersion = null;
	private String firmwareUrl = null;
	String errMsg = "";

	/**
	 * Seconds of silence from the device allowed before it is marked offline: 6 when
	 * StringUtils.isUdp holds for bssid, otherwise 18.
	 */
	int timeSpacing;
	/**
	 * Time in epoch seconds of the last packet whose source MAC is the device; the timer measures
	 * silence from here.
	 */
	private int iLastCheckTime = 0;
	/**
	 * Set by each good packet from the device and cleared by updateTimeOut and onPause, so the
	 * silence check fires at most once per run of replies.
	 */
	private boolean bRecvPackage = false;
	private boolean isBind;

	private int onlineNum = 2;// 1-在线，2-离线，0-正在连接
	private int lockStatus = 0;// 0-未上锁 1-正在上锁 2-正在解锁 3-已上锁
	private int doorStatus = 3;// 0-半关 1-全关 2-全开 3-半开 4-停止
	private int controlStatus = -1;// 0-停止中 1-开门中 2-关门中 3-已停止
	LongConnectController conn;
	private String version;

	private boolean timeFlag = true;
	Timer timer = new Timer();

	private boolean isoutTime1 = false;
	private boolean isoutTime2 = false;
	private boolean isoutTime3 = false;
	private int time1;
	private int time2;
	private int time3;
	private boolean isBtnlock=true;
	private boolean btnisClick1=true;
	private boolean btnisClick2=true;
	private boolean btnisClick3=true;
	/**
	 * doorStatus as it was on the last online changView; the next status packet compares against
	 * it to set changeDoorStatus.
	 */
	private int savelastStatus;
	/**
	 * lockStatus from the previous status packet. A lock click resets it to 0, so the next status
	 * packet that reports a nonzero lock status sets isBtnlock.
	 */
	private int savelockStatus;

	/**
	 * Set in init; until then handleMessage drops every message.
	 */
	private WeakReference<Activity> mOuter;
	
	/**
	 * Created without a Looper argument, so it runs on the thread that builds the activity (the
	 * main thread). The timer, the checkWifi thread and the bus callback post codes here so that
	 * they never touch views directly.
	 */
	private Handler myHandler = new Handler() {
		
		

		@Override
		public void handleMessage(Message msg) {
			if (mOuter == null) {
				return;
			}
			// Stamps the refresh time on device before redrawing; every state change funnels
			// through this code.
			if (msg.what == UPDATE_CONFIG) { // 更新设备状态
				device.setLastFreshTime(new Date().getTime());
				missLoad();

				changView();
			} else if (msg.what == UPDATE_CONFIG_TIP) { // 更新设备状态提示
				missLoad();
			} else if (msg.what == UPDATE_UPGRADE_STATUS_CONFIG) {
				missLoad();
			} else if (msg.what == 0xde) {
				tipUpdateRom();
			} else if (msg.what == UPDATE_BTN1) {
				btnisClick1=true;
			} else if (msg.what == UPDATE_BTN2) {
				btnisClick2=true;
			} else if (msg.what == UPDATE_BTN3) {
				btnisClick3=true;
			} else if (msg.what == UPDATE_UPGRADE_STATUS_DELAY) { // 升级后延时读取config状态
				updateRconfig();
			} else if (msg.what == UPDATE_UPGRADE_STATUS_FAILED) { // 升级失败
				upgradeFailed();
			} else if (msg.what == UPDATE_UPGRADE_STATUS_SUCCESS) {
				upgradeSuccess();
			} else if (msg.what == GET_WIFI_INFO) {
				getWifi();
				missLoad();
			} else if (msg.what == changeWifi) {
				// Posted once by checkWifi when the phone is back on the device's network. The
				// connection restarts, and config is read again only if the phone has a usable IP;
				// otherwise only deviceIp is refreshed.
				timeFlag = true;
				if (onlineNum == 1) {
					if (conn == null) {
						conn = new LongConnectController(ApDeviceControlActivity.this, mBaseHandler, device, deviceMac,bssid);
					}
					conn.startConn();
					if (deviceIp == null || deviceIp.equalsIgnoreCase("0.0.0.0")) {
						wifi = new WIFIAdmin(ApDeviceControlActivity.this);
						deviceIp = wifi.getIP();
					} else {
						doRconfig();
					}
				}
				changView();
			}
		};

	};


	@Override
	public int getLayoutResId() {
		return R.layout.activity_ap_device_control;
	}

	@Override
	protected void init() {
		// mOuter is set before anything can post to myHandler. initView must run before initData,
		// because initData writes tvTitle and calls changView.
		super.init();
		mOuter = new WeakReference<Activity>(this);
		fullLoad();
		initView();
		initData();
		// 超时后关闭加载框
		myHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				missLoad();
			}
		}, 10000);
		// 初始化声音池
		duang = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
		duang.load(ApDeviceControlActivity.this, R.raw.duang, 1);
	}

	private void toDuang() {
		// isDuang comes from the app setting, which onResume reads again each time, so a change
		// made elsewhere applies on return.
		if (isDuang) {
			duang.play(1, 1, 1, 0, 0, 1);
		}
	}

	/**
	 * Reads the target device and credentials from the intent and then decides the starting link.
	 * With no current BSSID, or a BSSID other than the device's, it calls linkAp. On the device's
	 * BSSID with a usable IP it starts the connection and reads config. It then starts the
	 * one-second watchdog.
	 */
	private void initData() {
		wifi = new WIFIAdmin(ApDeviceControlActivity.this);
		device = (DeviceScanResult) getIntent().getSerializableExtra("device");
		deviceMac = getIntent().getStringExtra("deviceMac");
		deviceNickname = getIntent().getStringExtra("deviceNickname");
		pwd = getIntent().getStringExtra("pwd");
		bssid = getIntent().getStringExtra("bssid");
		ssid = getIntent().getStringExtra("ssid");
		isOnline = getIntent().getBooleanExtra("isOnline", false);
		phoneMac = AppEngine.getInstance().getPhoneNum();
		tvTitle.setText(deviceNickname);
		isBind = device.isLocked();
		if(wifi.getBSSID()==null){
			linkAp();
		}else{
            if (wifi.getBSSID().equalsIgnoreCase(bssid)) {
                    onlineNum = 1;
                    isOnline = true;
                    deviceIp = wifi.getIP();
                    if (deviceIp == null || deviceIp.equalsIgnoreCase("0.0.0.0")) {
                            isOnline = false;
                            onlineNum = 2;
                            missLoad();
                            updateTimeOut();
                    } else {
                            if (conn == null) {
                                    conn = new LongConnectController(ApDeviceControlActivity.this, mBaseHandler, device, deviceMac,bssid);
                            }
                            conn.startConn();
                            doRconfig();
                    }
            } else {
            	  linkAp();
            }
		}
		changView();
		queryVersion();
		// Starts the silence clock now, so the first timeout is measured from screen start.
		iLastCheckTime = (int) (System.currentTimeMillis() / 1000);
		if (StringUtils.isUdp(mContext, bssid)) {
			timeSpacing = 6;
		} else {
			timeSpacing = 18;
		}
		// Runs on the Timer's own thread every second after a one-second delay. For example, with
		// timeSpacing 18 and a last packet at second 100, the check at second 119 sees 19 > 18 and
		// calls updateTimeOut. The action timers mark a window as expired once more than 30 s have
		// passed since changView stamped it.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				int iNow = (int) (System.currentTimeMillis() / 1000);
				if (iNow - iLastCheckTime > timeSpacing && bRecvPackage) {
					updateTimeOut();
				}
				if(time1!=0&&iNow - time1 > 30&&!fisrtTime1){
					isoutTime1=true;
				}
				if(time2!=0&&iNow - time2 > 30&&!fisrtTime2){
					isoutTime2=true;
				}
				if(time3!=0&&iNow - time3 > 30&&!fisrtTime3){
					isoutTime3=true;
				}
			}
		};
		timer.schedule(task, 1000, 1000);
	}
	/**
	 * The network is joined only if its SSID, compared ignoring case, is in the last scan results.
	 * Connection info is read 3 s later through message GET_WIFI_INFO.
	 */
	private void linkAp() {
		wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		list = (ArrayList<ScanResult>) wifiManager.getScanResults();
		boolean isExist = false;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).SSID.equalsIgnoreCase(ssid)) {
				isExist = true;
				break;
			}
		}
		if (isExist) {
			wifi.connect(ssid, pwd, WIFIAdmin.WifiCipherType.WIFICIPHER_WPA);
			myHandler.sendEmptyMessageDelayed(GET_WIFI_INFO, 3000);
		} else {
			// The device's network is not in the last scan, so the device is shown offline without
			// trying to join it.
			onlineNum = 2;
			isOnline = false;
			updateTimeOut();
		}
	}
	
	/**
	 * Fills newVersion and firmwareUrl from the first firmware entry of each stored plugin record
	 * whose entrance is "com.pd.plugin.jlm"; a later matching record overwrites an earlier one.
	 * With no records, both stay null.
	 */
	private void queryVersion() {
		List<PluginModel> queryAll = PluginDBManager.getInstance(mContext).getQueryAll(PluginModel.class);
		if(queryAll==null||queryAll.isEmpty()){
			return;
		}
		for (PluginModel pluginModel : queryAll) {
			if(pluginModel.getPlugin_entrance().equalsIgnoreCase("com.pd.plugin.jlm")){
				FirmwareModel  pe = pluginModel.getNns_firmware_info()[0];
				newVersion = pe.getFirmware_ver();
				firmwareUrl = pe.getFirmware_url();
			}
		}
	}

	// 初始化界面
	private void initView() {
		onEnable_li=(LinearLayout) findViewById(R.id.onEnable_li);
		offEnable_li=(LinearLayout) findViewById(R.id.offEnable_li);
		rlOnline = (RelativeLayout) findViewById(R.id.rlOnline);
		rlOffline = (RelativeLayout) findViewById(R.id.rlOffline);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvText = (TextView) findViewById(R.id.tvText);
		ivOnOff = (ImageView) findViewById(R.id.ivOnOff);
		ivStop = (ImageView) findViewById(R.id.ivStop);
		ivLock = (ImageView) findViewById(R.id.ivLock);
		tvLock=(TextView) findViewById(R.id.tvLock);
		ivUSBOnOff = (ImageView) findViewById(R.id.ivUSBOnOff);
		ivOnOff.setOnClickListener(this);
		ivStop.setOnClickListener(this);
		ivLock.setOnClickListener(this);
		ivUSBOnOff.setOnClickListener(this);
		// ivLeft acts as the back button and ivRight opens the settings screen; both are handled
		// in onClick.
		findViewById(R.id.ivLeft).setOnClickListener(this);
		findViewById(R.id.ivRight).setOnClickListener(this);
		
	}

	/**
	 * Builds the upgrade prompt from tip0, newVersion, tip1, the device version cut at its first
	 * space, and tip2. Update switches the dialog to its progress state and sends update_url
	 * carrying firmwareUrl. The reply starts the rconfig polling that ends in upgradeSuccess or
	 * upgradeFailed. Any exception while building or showing the dialog is only printed, so no
	 * dialog appears.
	 */
	private void tipUpdateRom() {
		try {
			dialog = new UpdateRomDialog(ApDeviceControlActivity.this);

			String text = getResources().getString(R.string.device_updating_tip0);
			text += newVersion + "，";
			text += getResources().getString(R.string.device_updating_tip1) + 
						(version.indexOf(" ") < 0 ? version : version.substring(0, version.indexOf(" "))) + "。\n\n";
			text += getResources().getString(R.string.device_updating_tip2);
			dialog.setMessage(text);
			dialog.setRightButton(R.string.update, new OnClickListener() {

				@Override
				public void onClick(View v) {
					String text = getResources().getString(R.string.device_updating);
					dialog.setMessage(text);
					dialog.setLLVisible(false);
					dialog.setTipVisible(true);
					dialog.setBtnLoadingVisible(true);
					ProtocolEntity en = new ProtocolEntity();

					en.setSn((byte) 1)
							.setVersion((byte) 0x05).setType(ProtocolEntity.TYPE_APP).setCmd(Cmd.update_url).setFlag((byte) 1).setSrcMac(phoneMac)
							.setDestMac(deviceMac).setCheckCode(ProtocolEntity.CHECKCODE);
					CmdUpdateUrl updateUrl = new CmdUpdateUrl();
					updateUrl.setUrl(firmwareUrl);
					// The body must be set before setChecksum, because countCheckSum is computed
					// over getBytes of the packet as built so far.
					en.setBody(updateUrl.getBytes());
					en.setChecksum(ProtocolEntity.countCheckSum(en.getBytes()))
							.setDeviceIp(deviceIp);
					doHandle(en);

				}
			});
			dialog.setLeftButton(R.string.device_updating_cancel, new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Redraws the control screen from onlineNum, lockStatus, doorStatus and controlStatus. It must
	 * run on the main thread, so other code reaches it only through UPDATE_CONFIG or changeWifi.
	 */
	public void changView() {

		// Online: lock status 3 disables the door and USB buttons, 0 hides the lock icon, and 2
		// shows the unlocked icon with its text. Status 1 matches no branch, so the lock views
		// keep their last state.
		if (onlineNum == 1) {
			onEnable_li.setVisibility(View.VISIBLE);
			offEnable_li.setVisibility(View.GONE);
			
			rlOffline.setVisibility(View.GONE);
			rlOnline.setVisibility(View.VISIBLE);
			if (lockStatus == 2) { // 正在解锁
				ivOnOff.setEnabled(true);
				ivStop.setEnabled(true);
				ivUSBOnOff.setEnabled(true);
				ivLock.setImageResource(R.drawable.jlm_unlocked);
				ivLock.setVisibility(View.VISIBLE);
				tvLock.setVisibility(View.VISIBLE);
				tvLock.setText(getResources().getString(R.string.jgm_unlock));
				tvLock.setTextColor(getResources().getColor(R.color.blue));
				ivLock.setClickable(true);
				
			} else if (lockStatus == 0) { // 未上锁
				ivOnOff.setEnabled(true);
				ivStop.setEnabled(true);
				ivUSBOnOff.setEnabled(true);
				ivLock.setImageResource(R.drawable.jlm_unlocked);
				ivLock.setVisibility(View.GONE);
				tvLock.setText(getResources().getString(R.string.jgm_unlock));
				tvLock.setVisibility(View.GONE);
				ivLock.setClickable(true);
				
			} else if (lockStatus == 3) { 
				ivOnOff.setEnabled(false);
				ivStop.setEnabled(false);
				ivUSBOnOff.setEnabled(false);
				ivLock.setVisibility(View.VISIBLE);
				tvLock.setVisibility(View.VISIBLE);
				ivLock.setImageResource(R.drawable.jlm_locked);
				tvLock.setText(getResources().getString(R.string.jgm_locked));
				tvLock.setTextColor(getResources().getColor(R.color.blue));
				ivLock.setClickable(true);
			}
			// Recorded before the text is chosen, so the next status packet can tell whether the
			// door moved.
			savelastStatus=doorStatus;
			// Status-driven text: while an action is running and the door has not moved, the
			// action text stays up until its 30-second window expires; after that the resting text
			// appears and controlStatus becomes 3.
			if (doorStatusFrom) {
				if (doorStatus == 0) {

					 // Example: the door is at 0 and a control reply set controlStatus 1. With
					 // fisrtTime1 true, the first redraw stamps time1 and clears the flag. About
					 // 30 s later the timer sets isoutTime1, and the next redraw shows the resting
					 // text, sets controlStatus 3 and arms fisrtTime1 again.
					 if(controlStatus==1&&!changeDoorStatus){
						 
							 if(fisrtTime1){
								 time1=(int) (System.currentTimeMillis() / 1000);
								 fisrtTime1=false;
								 isoutTime1=false;
							 }
							 if(isoutTime1){
								 tvText.setText(getResources().getString(
											R.string.jgm_half_online));
								 controlStatus=3;
								 fisrtTime1=true;
									 
							 }else{
								 tvText.setText(getResources().getString(
											R.string.jgm_action_opening));
							 }
							
					}else if(controlStatus==2&&!changeDoorStatus){
						 if(fisrtTime2){
							 time2=(int) (System.currentTimeMillis() / 1000);
							 fisrtTime2=false;
							 isoutTime2=false;
						 }
						 if(isoutTime2){
							    tvText.setText(getResources().getString(
										R.string.jgm_half_online));
							    controlStatus=3;
							    fisrtTime2=true;
							 
								 
						 }else{
							    tvText.setText(getResources().getString(
									          R.string.jgm_action_closeing));
						 }
						
					}else if(controlStatus==0&&!changeDoorStatus){
						 if(fisrtTime3){
							 time3=(int) (System.currentTimeMillis() / 1000);
							 fisrtTime3=false;
							 isoutTime3=false;
						 }
						 if(isoutTime3){
							    tvText.setText(getResources().getString(
										R.string.jgm_half_online));
							    controlStatus=3;
							    fisrtTime3=true;
								 
						 }else{
							    tvText.setText(getResources().getString(
									   R.string.jgm_action_stoping));
						 }
					}else{
						tvText.setText(getResources().getString(
							   R.string.jgm_half_online));
						 isoutTime1=true;
						  isoutTime2=true;
						   isoutTime3=true;
						    fisrtTime1=true; 
						    fisrtTime2=true;
						    fisrtTime3=true;
						     controlStatus=3;
				    }
				} else if (doorStatus == 1) {
					if(controlStatus==2&&!changeDoorStatus){
						 if(fisrtTime2){
							 time2=(int) (System.currentTimeMillis() / 1000);
							 fisrtTime2=false;
							 isoutTime2=false;
						 }
						 if(isoutTime2){
							    tvText.setText(getResources().getString(
										R.string.jgm_all_online));
							    controlStatus=3;
							    fisrtTime2=true;
							 
								 
						 }else{
							    tvText.setText(getResources().getString(
									          R.string.jgm_action_closeing));
						 }
						
					}else{
					    tvText.setText(getResources().getString(
							   R.string.jgm_all_online));
					    controlStatus=3;
					    isoutTime2=true;
					    fisrtTime2=true;
			        }
				} else if (doorStatus == 2) {
					 if(controlStatus==1&&!changeDoorStatus){
						 
							 if(fisrtTime1){
								 time1=(int) (System.currentTimeMillis() / 1000);
								 fisrtTime1=false;
								 isoutTime1=false;
							 }
							 if(isoutTime1){
								 tvText.setText(getResources().getString(
											R.string.jgm_all_offline));
								 controlStatus=3;
								 fisrtTime1=true;
									 
							 }else{
								 tvText.setText(getResources().getString(
											R.string.jgm_action_opening));
							 }
							
					}else{
						tvText.setText(getResources().getString(
								   R.string.jgm_all_offline));
						      controlStatus=3;
						      isoutTime1=true;
							    fisrtTime1=true; 
			          }
				} else if (doorStatus == 3) {
					tvText.setText(getResources().getString(
							R.string.jgm_online));
				}
			} else {
				if (controlStatus == 0) {
					tvText.setText(getResources().getString(
							R.string.jgm_action_stoping));
				} else if (controlStatus == 1) {
					tvText.setText(getResources().getString(
							R.string.jgm_action_opening));
				} else if (controlStatus == 2) {
					tvText.setText(getResources().getString(
							R.string.jgm_action_closeing));
				}
			}

		} else if (onlineNum == 2) {
			onEnable_li.setVisibility(View.GONE);
			offEnable_li.setVisibility(View.VISIBLE);
			tvText.setText(getResources().getString(R.string.jgm_offline));
			rlOffline.setVisibility(View.GONE);
			ivLock.setVisibility(View.GONE);
			tvLock.setVisibility(View.GONE);
			rlOnline.setVisibility(View.VISIBLE);
		} else if (onlineNum == 0) {
			rlOffline.setVisibility(View.GONE);
			rlOnline.setVisibility(View.VISIBLE);
			tvText.setText("正在连接");
			ivOnOff.setEnabled(false);
			ivStop.setEnabled(false);
			ivUSBOnOff.setEnabled(false);
			ivLock.setVisibility(View.GONE);
			tvLock.setVisibility(View.GONE);
		}

	}

	/**
	 * Restarts the long connection paused in onPause and starts a new checkWifi thread. That
	 * thread replaces the one cleared by onPause, so only one poll loop is ever current.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (conn != null) {
			conn.startConn();
		}
		isDuang = AppEngine.getInstance().getSetting().getIsDuang();
		checkWifi();
	}

	/**
	 * First config read. Its reply stores version and hides the loading indicator through
	 * UPDATE_UPGRADE_STATUS_CONFIG.
	 */
	private void doRconfig() {
		isReadConfig = true;
		firstReconfig = true;
		ProtocolEntity en = new ProtocolEntity();
		// The arguments of setChecksum are evaluated after the earlier setters in the chain have
		// run, so the checksum covers the header with its null body.
		en.setSn((byte) 1)
				.setVersion((byte) 0x05).setType(ProtocolEntity.TYPE_APP).setCmd(Cmd.rconfig).setFlag((byte) 1).setSrcMac(phoneMac).setDestMac(deviceMac).setCheckCode(ProtocolEntity.CHECKCODE).setBody(null)
				.setChecksum(ProtocolEntity.countCheckSum(en.getBytes()))
				.setDeviceIp(deviceIp);
		doHandle(en);
	}

	/**
	 * Upgrade poll. readNum counts polls, and onProtocolMessage declares failure once it exceeds
	 * 23, which is at most 24 polls spaced 2 s apart after the first one, sent 5 s after the
	 * update_url reply.
	 */
	private void updateRconfig() {
		isReadConfig = true;
		firstReconfig = false;
		readNum++;
		ProtocolEntity en = new ProtocolEntity();
		en.setSn((byte) 1)
				.setVersion((byte) 0x05).setType(ProtocolEntity.TYPE_APP).setCmd(Cmd.rconfig).setFlag((byte) 1).setSrcMac(phoneMac).setDestMac(deviceMac).setCheckCode(ProtocolEntity.CHECKCODE).setBody(null)
				.setChecksum(ProtocolEntity.countCheckSum(en.getBytes()))
				.setDeviceIp(deviceIp);
		doHandle(en);
	}

	private int readNum = 0;

	boolean isReadConfig;

	/**
	 * Wraps a control code in a CmdControlEntity body; the packet header matches the one doRconfig
	 * builds.
	 */
	private void doControl(int control) {
		CmdControlEntity cc = new CmdControlEntity();
		cc.setControl(control);
		ProtocolEntity en = new ProtocolEntity();
		en.setSn((byte) 1)
				.setVersion((byte) 0x05).setType(ProtocolEntity.TYPE_APP).setCmd(Cmd.control).setFlag((byte) 1).setSrcMac(phoneMac).setDestMac(deviceMac).setCheckCode(ProtocolEntity.CHECKCODE).setBody(cc.getBytes())
				.setChecksum(ProtocolEntity.countCheckSum(en.getBytes()))
				.setDeviceIp(deviceIp);
		doHandle(en);
	}

	/**
	 * Every packet goes out with productId 12 and the TCP address and port stored on device.
	 */
	public void doHandle(ProtocolEntity entity) {
		TcpKeyObject key = new TcpKeyObject();
		key.productId = 12;
		key.serverIp = device.getFirmware_tcp_ip();
		key.port = device.getFirmware_tcp_port();
		ProtocolManager.getInstance().autoMessage(entity, key, true);
	}

	@Override
	public void onBackPressed() {
		// Clearing timeFlag ends the checkWifi loop on its next pass; the caller receives the
		// current state and a fresh refresh time.
		timeFlag = false;
		Intent intent = new Intent();
		intent.putExtra("deviceMac", deviceMac);
		intent.putExtra("isOnline", isOnline);
		intent.putExtra("deviceNickname", deviceNickname);
		intent.putExtra("doorStatus", doorStatus);
		intent.putExtra("freshTime", new Date().getTime());
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	boolean pauseFlag;

	@Override
	protected void onPause() {
		super.onPause();
		// Suspends the silence check while the screen is hidden; clearing wifiCheck makes the
		// running poll loop exit at its next check.
		bRecvPackage = false;
		pauseFlag = true;
		wifiCheck = null;
		if (conn != null) {
			conn.pauseConn();
		}
	}

	// 按钮点击处理
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivLeft:
			onBackPressed();
			break;

		case R.id.iv_cancel:
			dialog.dismiss();
			break;

		case R.id.ivRight: // 跳转到设置界面
			// Settings needs the device version; if the device is online but no rconfig reply has
			// arrived yet, config is requested again and the user must tap once more.
			if (isOnline && version == null) {
				doRconfig();
				ToastUtils.showText(mContext, mResources.getString(R.string.loading_tip));
			} else {
				try {
					Intent intent = new Intent(this, ApDeviceSetActivity.class);
					intent.putExtra("deviceMac", deviceMac);
					intent.putExtra("deviceNickname", deviceNickname);
					intent.putExtra("bssid", bssid);
					intent.putExtra("ssid", ssid);
					intent.putExtra("pwd", pwd);
					intent.putExtra("bssid", bssid);
					intent.putExtra("deviceVersion", version);
					intent.putExtra("deviceIp", deviceIp);
					intent.putExtra("deviceIsonline", isOnline);
					intent.putExtra("isBind", isBind);
					startActivityForResult(intent, REQ_SET);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.ivOnOff:
			// Each control button sends its own code through doControl only while online; only the
			// lock button tells the user when the device is offline.
			Utils.avoidDuplicateSubmit(ivOnOff, 300);
			if (isOnline) {
				toDuang();
				doControl(-15);
			}
			break;
		case R.id.ivStop:
			Utils.avoidDuplicateSubmit(ivStop, 300);
			if (isOnline) {
				toDuang();
				doControl(-16);
			}
			break;
		case R.id.ivLock:
			Utils.avoidDuplicateSubmit(ivLock, 300);
			if (isOnline) {
				savelockStatus=0;
				toDuang();
				// Toggled before sending, so the control reply that reports status 3 can map to
				// lockStatus 1 or 2.
				isLock=!isLock;
				doControl(-13);
			}else{
				ToastUtils.showText(this, getResources().getString(R.string.error_offline));
			}
			break;

		case R.id.ivUSBOnOff:
			Utils.avoidDuplicateSubmit(ivUSBOnOff, 300);
			if (isOnline) {
				toDuang();
				doControl(-14);
			}
			break;
		}
	}

	// 获取wifi连接信息
	private void getWifi() {
		isOnline = true;
		onlineNum = 1;
		wifi = new WIFIAdmin(ApDeviceControlActivity.this);
		deviceIp = wifi.getIP();
		if (deviceIp == null || deviceIp.equalsIgnoreCase("0.0.0.0")) {
			isOnline = false;
			onlineNum = 2;
			updateTimeOut();
		} else {
			if (conn == null) {
				conn = new LongConnectController(ApDeviceControlActivity.this, mBaseHandler, device, deviceMac,bssid);
			}
			conn.startConn();
			doRconfig();
		}
	}

	private void upgradeSuccess() {
		if (dialog != null){
			dialog.setTipVisible(false);
			dialog.setBtnLoadingVisible(false);
			dialog.setLLVisible(true);
			dialog.setLeftButtonHide();
			dialog.setBtnCancelVisible(false);
			dialog.setMessage(mResources.getString(R.string.device_updating_success));
			dialog.setRightButton(R.string.ok, new OnClickListener() {
		
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * Receives protocol events through the Subscribe annotation, possibly off the main thread, so
	 * it changes views only through myHandler or operateUpdateUI. Entities addressed to the device
	 * are handled first, and each one that matches control or rconfig returns early. Replies whose
	 * source is the device then update the state fields.
	 */
	@Subscribe
	public void onProtocolMessage(final ProtocolEntity pe) {
		if (StringUtils.formatMac(pe.getDestMac())
				.equalsIgnoreCase(deviceMac)) {
			if (pe.getCmd() == Cmd.control.num()) {
				// A timed-out control only hides the loading indicator; the online state is left
				// alone.
				if (pe.isOutTime()) {
					updateTimeOutTip();
					return;
				}
			} else if (pe.getCmd() == Cmd.rconfig.num()) {
				if (!firstReconfig) { // 不是第一次主动读取config那么就是升级后主动读取，那么请求次数要做限制
					if (readNum > 23) {
						myHandler.obtainMessage(UPDATE_UPGRADE_STATUS_FAILED).sendToTarget();
						return;
					}
					myHandler.obtainMessage(UPDATE_UPGRADE_STATUS_DELAY).sendToTarget();
					return;
				}
				// For the first read, the flag is only cleared here; the device stays online.
				isReadConfig = false;
				return;
			}
		}

		if (StringUtils.formatMac(pe.getSrcMac()).equalsIgnoreCase(deviceMac)) {
			// Any packet from the device, error or not, resets the silence clock.
			iLastCheckTime = (int) (System.currentTimeMillis() / 1000);
			if (pe.getFlagIsError()) {
				// A device-offline error marks the device offline unless it answers rconfig; every
				// other error only hides the loading indicator.
				if (ErrorCodeInfo.ERR_DEVICE_OFFLINE == DataHelper.bytesToInt(pe.getBody(), 0) && pe.getCmd() != Cmd.rconfig.num()) {
					updateTimeOut();
				} else {
					operateUpdateUI(new Runnable() {
						public void run() {
							if (pe.getCmd() == Cmd.rconfig.num()) {
								isReadConfig = false;
								missLoad();
							} else {
								missLoad();
							}
						}
					});
				}

			} else {
				isOnline = true;
				bRecvPackage = true;
				if (pe.getCmd() == Cmd.update_url.num()) { // 升级请求
					// After an upgrade is accepted, the first config poll waits 5 s, giving the
					// device time before it is asked for its version.
					myHandler.sendEmptyMessageDelayed(UPDATE_UPGRADE_STATUS_DELAY, 5000);
				} else if (pe.getCmd() == Cmd.status.num()) { // 状态
					CmdStatusEntity cmdStatusEntity = new CmdStatusEntity();
					cmdStatusEntity.setBytes(pe.getBody(), 0);
					lockStatus = cmdStatusEntity.getLock_status();
					doorStatus = cmdStatusEntity.getDoor_status();
					if(savelastStatus==doorStatus){
						changeDoorStatus=false;
					}else{
						changeDoorStatus=true;
					}
					if(savelockStatus!=lockStatus){
						isBtnlock=true;
					}
					savelockStatus=lockStatus;
					doorStatusFrom = true;
					myHandler.obtainMessage(UPDATE_CONFIG).sendToTarget();
				} else if (pe.getCmd() == Cmd.control.num()) { // control(正操作)
					CmdControlEntity cmdControl = new CmdControlEntity();
					cmdControl.setBytes(pe.getBody(), 0);
					controlStatus = cmdControl.getControl();
					// Control status 3 means the lock command finished, so the pending direction
					// is taken from isLock.
					if (controlStatus == 3) {
						lockStatus = isLock ? 1 : 2;
					}
					doorStatusFrom = false;
					myHandler.obtainMessage(UPDATE_CONFIG).sendToTarget();

				} else if (pe.getCmd() == Cmd.rconfig.num()) {
					CmdRConfigEntity rConfigEntity = new CmdRConfigEntity();
					rConfigEntity.setBytes(pe.getBody(), 0);
					version = rConfigEntity.getVersion();
					// First read: version is now known, and only the loading indicator is hidden.
					if (firstReconfig) {
						myHandler.obtainMessage(UPDATE_UPGRADE_STATUS_CONFIG).sendToTarget();
					} else {
						// The device reports a version with a suffix after the first space; only
						// the part before it (all of it without one) is compared with newVersion
						// from the plugin DB. For example, "1.0.5 abc" matches "1.0.5".
						if ((version.indexOf(" ") < 0 ? version : version.substring(0, version.indexOf(" "))).equals(newVersion)) {
							myHandler.obtainMessage(UPDATE_UPGRADE_STATUS_SUCCESS).sendToTarget();
						} else {
							// Version still old: poll again 2 s later until readNum passes 23,
							// then report failure.
							if (readNum > 23) {
								myHandler.obtainMessage(UPDATE_UPGRADE_STATUS_FAILED).sendToTarget();
							} else {
								myHandler.sendEmptyMessageDelayed(UPDATE_UPGRADE_STATUS_DELAY, 2000);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Only hides the loading indicator; used when a control command times out.
	 */
	public void updateTimeOutTip() {
		myHandler.obtainMessage(UPDATE_CONFIG_TIP).sendToTarget();
	}

	/**
	 * Marks the device offline and unlocked and redraws. It only posts to myHandler, so the timer
	 * and checkWifi threads can call it.
	 */
	public void updateTimeOut() {
		isOnline = false;
		onlineNum = 2;
		lockStatus = 0;
		// The silence check fires again only after the next packet from the device.
		bRecvPackage = false;
		myHandler.obtainMessage(UPDATE_CONFIG).sendToTarget();
	}

	/**
	 * Returns the dialog from its progress state to a single OK button showing the failure text;
	 * OK closes the dialog.
	 */
	private void upgradeFailed() {
		dialog.setTipVisible(false);
		dialog.setBtnLoadingVisible(false);
		dialog.setLLVisible(true);
		dialog.setLeftButtonHide();
		dialog.setMessage(mResources.getString(R.string.device_updating_failed));
		dialog.setLeftButton(mResources.getString(R.string.ok), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public void checkWifi() {
		wifiCheck = new Thread(new Runnable() {

			@Override
			public void run() {
				// Polls every 5 s until timeFlag is cleared on back press, or until onPause or a
				// later checkWifi replaces this thread. isConnect=2 records that the phone left the
				// device's network, so changeWifi is posted only once, when it comes back.
				while (timeFlag && wifiCheck == Thread.currentThread()) {
					WIFIAdmin wf = new WIFIAdmin(ApDeviceControlActivity.this);
					// Online only when the phone has a usable IP and its BSSID equals the
					// device's. For example, after roaming to another network every pass posts a
					// timeout and sets isConnect to 2; on return, one changeWifi is posted and
					// isConnect becomes 1.
					if (wf.getIP() != null && !wf.getIP().equalsIgnoreCase("0.0.0.0")) {
						if (bssid != null && bssid.equalsIgnoreCase(wf.getBSSID())) {
							onlineNum = 1;
							isOnline = true;
							if (isConnect == 2) {
								myHandler.sendEmptyMessage(changeWifi);
								isConnect = 1;
							}
						} else {
							isOnline = false;
							onlineNum = 2;
							updateTimeOut();
							isConnect = 2;
						}
					} else {
						isOnline = false;
						onlineNum = 2;
						updateTimeOut();
						isConnect = 2;
					}
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		wifiCheck.start();
	}

	/** The thread of the running checkWifi loop; onResume starts it and onPause ends it. */
	private volatile Thread wifiCheck;

	/**
	 * 0 at start, 2 after the phone is seen off the device's network, 1 once its return has been
	 * posted as changeWifi.
	 */
	private int isConnect;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the one-second watchdog and stops the connection, so no more packets or timeouts
		// arrive for this screen.
		if (timer != null) {
			timer.cancel();
		}
		if (conn != null) {
			conn.stopConn();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result from settings counts: a deletion closes this screen, and a
		// non-empty new nickname replaces the title.
		if(resultCode == RESULT_OK && requestCode==REQ_SET){
			boolean isDelete = data.getBooleanExtra("isDelete", false);
			if(isDelete){
				finish();
			}else{
				String nickname = data.getStringExtra("nickname");
				if(!TextUtils.isEmpty(nickname)){
					deviceNickname = nickname;
					tvTitle.setText(deviceNickname);
				}
			}
		}
	}
	
}
