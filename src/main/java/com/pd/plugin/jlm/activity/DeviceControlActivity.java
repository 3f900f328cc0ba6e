/*
 * Runs the control screen for one networked device: it sends protocol packets (read config,
 * control, binder query, firmware URL) through ProtocolManager and takes every reply in the
 * Subscribe method onProtocolMessage. That method only updates fields and posts what-codes to
 * myHandler, which redraws the screen through changView on the handler's thread. A one-second
 * Timer polls the device with read-config packets and marks it offline when nothing arrives, and
 * it times out pending actions after 30 seconds. The firmware upgrade path runs from the binder
 * reply, which may raise the update dialog, through the URL packet to a version poll that ends in
 * success or failure. The firstReconfig flag decides whether a read-config reply is a routine read
 * or part of that poll.
 */
package com.pd.plugin.jlm.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.pd.plugin.jlm.protocol.ProtocolBodyUtils;
import com.pd.plugin.jlm.protocol.ProtocolEntity;
import com.pd.plugin.jlm.util.DataHelper;
import com.pd.cowoutletplugin.util.StringUtils;
import com.pd.cowoutletplugin.util.ToastUtils;
import com.pd.widget.UpdateRomDialog;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Opens the settings screen with REQ_SET and passes its results back to the caller from
 * onBackPressed.
 */
public class DeviceControlActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout onEnable_li;
	private LinearLayout offEnable_li;
	private ImageView ivOnOff, ivStop, ivLock, ivUSBOnOff;
	private LinearLayout llLock;
	private TextView tvTitle, tvText;
	private static final int REQ_SET = 111;
	private String deviceId;// 设备Id

	private String deviceNickname;// 设备名字

	private String deviceMac;// 设备mac

	private String deviceIp;
	private String version;
	/**
	 * Lock and door codes from the caller's extras, then from status replies; changView branches
	 * on them.
	 */
	private int lockStatus, doorStatus;

	private String bssid;// wifi id
	private boolean isOnline;
	private boolean isBind;
	private UpdateRomDialog dialog;
	LongConnectController conn;
	DeviceScanResult device;

	/**
	 * What-codes handled by myHandler; the upgrade prompt uses the bare value 222.
	 */
	private final int UPDATE_CONFIG_TIP = 38;
	private final int UPDATE_CONFIG = 32;
	private final int UPDATE_UPGRADE_STATUS_FAILED = 33;
	private final int UPDATE_UPGRADE_STATUS_DELAY = 34;

	/**
	 * No shown code posts these three codes; the handler only sets the matching btnisClick flag.
	 */
	private final int UPDATE_BTN1 = 0X110;
	private final int UPDATE_BTN2 = 0X111;
	private final int UPDATE_BTN3 = 0X112;

	private final int UPDATE_UPGRADE_STATUS_CONFIG = 35;
	private final int UPDATE_BIND = 24;
	private final int UPDATE_UPGRADE_STATUS_SUCCESS = 25;
	private TextView tvBind, tvLock;
	/**
	 * Target firmware version and URL, filled by queryVersion from the local plugin table; null
	 * when no matching plugin is stored.
	 */
	private String newVersion = null;
	private String firmwareUrl = null;
	/**
	 * Set false when the binder reply names another phone; every control button then shows a toast
	 * instead of sending.
	 */
	private boolean canOperate = true;
	/**
	 * Keeps the upgrade prompt to at most once per activity instance.
	 */
	private boolean isDailog = false;

	/**
	 * Door code at the last online redraw; a status reply compares against it to set
	 * changeDoorStatus.
	 */
	private int savelastStatus;
	private int savelockStatus;
	private WeakReference<Activity> mOuter;
	/**
	 * Flipped on each lock tap and read when a control reply reports 3, to pick lockStatus 1 or 2.
	 */
	private boolean isLock;
	/**
	 * True when the newest status reply changed the door code, which makes changView drop any
	 * pending action text.
	 */
	private boolean changeDoorStatus;

	private SoundPool duang;
	/**
	 * Copied from the app setting in each onResume; gates the tap sound.
	 */
	private boolean isDuang;

	@Override
	public int getLayoutResId() {
		return R.layout.activity_device_control;
	}

	@Override
	protected void init() {
		// initView must run before initData, which writes to tvTitle and calls changView; conn is
		// built last because it needs the device, MAC and bssid read by initData.
		super.init();
		mOuter = new WeakReference<Activity>(DeviceControlActivity.this);
		fullLoad();
		initView();
		initData();
		// Hides the loading view after 10 seconds even if the device never answers.
		myHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				missLoad();
			}
		}, 10000);
		conn = new LongConnectController(this, mBaseHandler, device, deviceMac, bssid);
		duang = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);// 第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量
		duang.load(this, R.raw.duang, 1);
	}

	/**
	 * Plays sample id 1 at full volume on both channels, with no loop and normal rate.
	 */
	private void toDuang() {
		if (isDuang)
			duang.play(1, 1, 1, 0, 0, 1);
	}

	/**
	 * Expects a non-null "device" extra, because device.isLocked() is read at once and doHandle
	 * takes its TCP address from it.
	 */
	private void initData() {
		device = (DeviceScanResult) getIntent().getSerializableExtra("device");
		deviceId = getIntent().getStringExtra("deviceId");
		deviceMac = getIntent().getStringExtra("deviceMac");
		deviceNickname = getIntent().getStringExtra("deviceNickname");
		bssid = getIntent().getStringExtra("bssid");
		deviceIp = getIntent().getStringExtra("deviceIp");
		isOnline = getIntent().getBooleanExtra("isOnline", false);
		lockStatus = getIntent().getIntExtra("lockStatus", 0);
		doorStatus = getIntent().getIntExtra("doorStatus", 0);
		phoneMac = AppEngine.getInstance().getPhoneNum();

		tvTitle.setText(deviceNickname);
		isBind = device.isLocked();

		// Both clocks start at now, so the timer waits a full timeSpacing before the first poll.
		iLastCheckTime = (int) (System.currentTimeMillis() / 1000);
		iLastCheckTimeSelf = (int) (System.currentTimeMillis() / 1000);
		changView();
		queryVersion();
		// An offline start posts UPDATE_CONFIG, so the offline layout is drawn even though
		// changView already ran.
		if (!isOnline) {
			updateTimeOut();
		}

		// Polling interval in seconds: 6 when StringUtils.isUdp holds for bssid, otherwise 18.
		if (StringUtils.isUdp(mContext, bssid)) {
			timeSpacing = 6;
		} else {
			timeSpacing = 18;
		}
		// Runs on the Timer's own thread; it only sends packets, posts handler messages and sets
		// flags.
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				int iNow = (int) (System.currentTimeMillis() / 1000);// 当前时间戳
				// Example with timeSpacing 6: the last packet at 100 s and a tick at 107 s give 7
				// > 6, so a read-config goes out. bRecvPackage is false after onPause until a good
				// packet arrives, which stops this polling.
				if ((iNow - iLastCheckTime) > timeSpacing && bRecvPackage) {
					// 每「timeSpacing」秒发送一次读取配置,检查是否在线
					doRconfig();
					// Only read-config replies advance iLastCheckTimeSelf, and they advance
					// iLastCheckTime as well, so it is never later. When the outer test passes
					// this one passes too, and the device is marked offline in the same tick; a
					// later good reply sets isOnline again.
					if ((iNow - iLastCheckTimeSelf) > timeSpacing && bRecvPackage) {
						updateTimeOut();
					}
				}
				// A stamp of 0 means no pending action of that kind. After 30 s the out-of-time
				// flag is raised, and the next changView shows the settled state.
				if (time1 != 0) {
					if ((iNow - time1) > 30 && !fisrtTime1) {
						isoutTime1 = true;
					}
				}
				if (time2 != 0) {
					if ((iNow - time2) > 30 && !fisrtTime2) {
						isoutTime2 = true;
					}
				}
				if (time3 != 0) {
					if ((iNow - time3) > 30 && !fisrtTime3) {
						isoutTime3 = true;
					}
				}
			}
		};
		// First run after 1 second, then every second until onDestroy cancels the timer.
		timer.schedule(task, 1000, 1000);
	}

	/**
	 * Scans every stored plugin; when more than one has this entrance, the last one wins. Only the
	 * first firmware entry is used.
	 */
	private void queryVersion() {
		List<PluginModel> pluginList = PluginDBManager.getInstance(mContext).getQueryAll(PluginModel.class);
		if (null != pluginList && !pluginList.isEmpty()) {
			for (PluginModel m : pluginList) {
				if (m.getPlugin_entrance().equalsIgnoreCase("com.pd.plugin.jlm")) {
					FirmwareModel pe = m.getNns_firmware_info()[0];
					newVersion = pe.getFirmware_ver();
					firmwareUrl = pe.getFirmware_url();
				}
			}
		}
	}

	private void initView() {
		onEnable_li = (LinearLayout) findViewById(R.id.onEnable_li);
		offEnable_li = (LinearLayout) findViewById(R.id.offEnable_li);

		tvBind = (TextView) findViewById(R.id.tvBind);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvText = (TextView) findViewById(R.id.tvText);

		ivOnOff = (ImageView) findViewById(R.id.ivOnOff);
		ivStop = (ImageView) findViewById(R.id.ivStop);
		ivLock = (ImageView) findViewById(R.id.ivLock);
		llLock = (LinearLayout) findViewById(R.id.llLock);
		tvLock = (TextView) findViewById(R.id.tvLock);
		ivUSBOnOff = (ImageView) findViewById(R.id.ivUSBOnOff);

		ivOnOff.setOnClickListener(this);
		ivStop.setOnClickListener(this);
		ivLock.setOnClickListener(this);
		ivUSBOnOff.setOnClickListener(this);

		findViewById(R.id.ivLeft).setOnClickListener(this);
		findViewById(R.id.ivRight).setOnClickListener(this);
	}

	/**
	 * The message shows newVersion and the current version cut at its first space.
	 */
	private void tipUpdateRom() {
		try {
			dialog = new UpdateRomDialog(this);
			String text = getResources().getString(R.string.device_updating_tip0);
			text += (newVersion + "\uff0c");
			// The current firmware version is the part of version before its first space, or all of
			// it when it has none.
			text += (getResources().getString(R.string.device_updating_tip1) + (version.indexOf(" ") < 0 ? version : version.substring(0, version.indexOf(" "))) + "。" + "\n\n");
			text += getResources().getString(R.string.device_updating_tip2);
			dialog.setMessage(text);
			dialog.setRightButton(R.string.update, new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// deviceIp is taken from incoming packets, so a null here means no packet has
					// been received yet and the update can't be addressed.
					if (deviceIp == null) {
						ToastUtils.showText(mContext, mResources.getString(R.string.loading_tip));
					} else {

						String text = getResources().getString(R.string.device_updating);
						dialog.setMessage(text);
						// Turns the dialog into a progress view. The reply to this packet starts
						// the version poll 5 seconds later through onProtocolMessage.
						dialog.setLLVisible(false);
						dialog.setTipVisible(true);
						dialog.setBtnLoadingVisible(true);
						ProtocolEntity en = new ProtocolEntity();
						en.setSn((byte) 0x01);
						en.setVersion((byte) 0x05);
						en.setType(ProtocolEntity.TYPE_APP);
						en.setCmd(Cmd.update_url);
						en.setFlag((byte) 0x01);
						en.setSrcMac(phoneMac);
						en.setDestMac(deviceMac);
						en.setCheckCode(ProtocolEntity.CHECKCODE);
						CmdUpdateUrl updateUrl = new CmdUpdateUrl();
						updateUrl.setUrl(firmwareUrl);
						en.setBody(updateUrl.getBytes());
						// The checksum is computed over the packet after the body is set, so
						// setBody must come before it.
						en.setChecksum(ProtocolEntity.countCheckSum(en.getBytes()));
						en.setDeviceIp(deviceIp);
						doHandle(en);
					}
				}
			});
			dialog.setLeftButton(R.string.device_updating_cancel, new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Redraws from lockStatus, doorStatus, controlStatus and the timeout flags. It runs on a
	 * control reply or a status reply (UPDATE_CONFIG) and once from initData.
	 */
	public void changView() {
		if (isOnline) {
			onEnable_li.setVisibility(View.VISIBLE);
			offEnable_li.setVisibility(View.GONE);
			llLock.setVisibility(View.VISIBLE);

			// Lock code 2 shows the open-lock icon, 0 hides the lock views, and 3 shows the closed
			// lock and disables the three action buttons. Any other code, such as the 1 set after
			// a control reply, leaves the lock views as they were.
			if (lockStatus == 2) {
				ivOnOff.setEnabled(true);
				ivStop.setEnabled(true);
				ivUSBOnOff.setEnabled(true);
				ivLock.setImageResource(R.drawable.jlm_unlocked);
				ivLock.setVisibility(View.VISIBLE);
				tvLock.setVisibility(View.VISIBLE);
				tvLock.setText(getResources().getString(R.string.jgm_unlock));
				tvLock.setTextColor(getResources().getColor(R.color.blue));
				ivLock.setClickable(true);
			} else if (lockStatus == 0) {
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
			// Records this door code so the next status reply can tell whether it changed.
			savelastStatus = doorStatus;

			// True after a status reply: the door code decides the text. False after a control
			// reply: only the action in progress is shown.
			if (doorStatusFrom) {
				if (doorStatus == 0) {
					// Pending action with the door unchanged: on the first pass it stamps time1
					// when fisrtTime1 is armed, and it keeps showing the action text until the
					// timer raises isoutTime1. These flags start false, so a stamp is taken only
					// after a settling branch has re-armed them.
					if (controlStatus == 1 && !changeDoorStatus) {
						if (fisrtTime1) {
							time1 = (int) (System.currentTimeMillis() / 1000);
							fisrtTime1 = false;
							isoutTime1 = false;
						}
						if (isoutTime1) {
							tvText.setText(getResources().getString(R.string.jgm_half_online));
							controlStatus = 3;
							fisrtTime1 = true;
						} else {
							tvText.setText(getResources().getString(R.string.jgm_action_opening));
						}
					} else if (controlStatus == 2 && !changeDoorStatus) {
						if (fisrtTime2) {
							time2 = (int) (System.currentTimeMillis() / 1000);
							fisrtTime2 = false;
							isoutTime2 = false;
						}
						if (isoutTime2) {
							tvText.setText(getResources().getString(R.string.jgm_half_online));
							controlStatus = 3;
							fisrtTime2 = true;
						} else {
							tvText.setText(getResources().getString(R.string.jgm_action_closeing));
						}

					} else if (controlStatus == 0 && !changeDoorStatus) {
						if (fisrtTime3) {
							time3 = (int) (System.currentTimeMillis() / 1000);
							fisrtTime3 = false;
							isoutTime3 = false;
						}
						if (isoutTime3) {
							tvText.setText(getResources().getString(R.string.jgm_half_online));
							controlStatus = 3;
							fisrtTime3 = true;
						} else {
							tvText.setText(getResources().getString(R.string.jgm_action_stoping));
						}
					} else {
						// Settling case: shows the door state, sets controlStatus to 3 and re-arms
						// all three timers so the next action can stamp afresh.
						tvText.setText(getResources().getString(R.string.jgm_half_online));
						isoutTime1 = true;
						isoutTime2 = true;
						isoutTime3 = true;
						fisrtTime1 = true;
						fisrtTime2 = true;
						fisrtTime3 = true;
						controlStatus = 3;
					}
				} else if (doorStatus == 1) {
					if (controlStatus == 2 && !changeDoorStatus) {
						if (fisrtTime2) {
							time2 = (int) (System.currentTimeMillis() / 1000);
							fisrtTime2 = false;
							isoutTime2 = false;
						}
						if (isoutTime2) {
							tvText.setText(getResources().getString(R.string.jgm_all_online));
							controlStatus = 3;
							fisrtTime2 = true;
						} else {
							tvText.setText(getResources().getString(R.string.jgm_action_closeing));
						}
					} else {
						// Door code 1 only keeps a pending code-2 action. Anything else settles
						// and re-arms timer 2 only, as the code-2 branch below does for timer 1.
						tvText.setText(getResources().getString(R.string.jgm_all_online));
						controlStatus = 3;
						isoutTime2 = true;
						fisrtTime2 = true;
					}
				} else if (doorStatus == 2) {
					if (controlStatus == 1 && !changeDoorStatus) {
						if (fisrtTime1) {
							time1 = (int) (System.currentTimeMillis() / 1000);
							fisrtTime1 = false;
							isoutTime1 = false;
						}
						if (isoutTime1) {
							tvText.setText(getResources().getString(R.string.jgm_all_offline));
							controlStatus = 3;
							fisrtTime1 = true;
						} else {
							tvText.setText(getResources().getString(R.string.jgm_action_opening));
						}
					} else {
						tvText.setText(getResources().getString(R.string.jgm_all_offline));
						controlStatus = 3;
						isoutTime1 = true;
						fisrtTime1 = true;
					}
				} else if (doorStatus == 3) {
					// Door code 3 shows its text and leaves controlStatus and the timers
					// untouched.
					tvText.setText(getResources().getString(R.string.jgm_online));
				}
			} else {
				// controlStatus 3 or -1 matches none of these cases, so the text keeps its
				// previous value.
				if (controlStatus == 0) {
					tvText.setText(getResources().getString(R.string.jgm_action_stoping));
				} else if (controlStatus == 1) {
					tvText.setText(getResources().getString(R.string.jgm_action_opening));
				} else if (controlStatus == 2) {
					tvText.setText(getResources().getString(R.string.jgm_action_closeing));
				}
			}
		} else {
			onEnable_li.setVisibility(View.GONE);
			offEnable_li.setVisibility(View.VISIBLE);
			tvText.setText(getResources().getString(R.string.jgm_offline));
			llLock.setVisibility(View.GONE);
		}
	}

	/**
	 * Seconds of silence allowed before the timer polls and marks the device offline; set in
	 * initData.
	 */
	int timeSpacing;

	@Override
	protected void onResume() {
		// Each resume refreshes the sound setting, asks for a fresh config and restarts the long
		// connection that onPause paused.
		super.onResume();
		isDuang = AppEngine.getInstance().getSetting().getIsDuang();
		doRconfig();
		if (null != conn) {
			conn.startConn();
		}
	}

	/**
	 * Sets firstReconfig, so the reply is handled as a routine read and not as an upgrade poll.
	 * While an upgrade poll runs (firstReconfig false) nothing is sent: the poll reads the config
	 * itself, and a routine read would end it.
	 */
	private void doRconfig() {
		// Also blocks the timer's polls and the settings button's request during an upgrade poll.
		if (!firstReconfig) {
			return;
		}
		isReadConfig = true;
		firstReconfig = true;
		ProtocolEntity en = new ProtocolEntity();
		en.setSn((byte) 0x01);
		en.setVersion((byte) 0x05);
		en.setType(ProtocolEntity.TYPE_APP);
		en.setCmd(Cmd.rconfig);
		en.setFlag((byte) 0x01);
		en.setSrcMac(phoneMac);
		en.setDestMac(deviceMac);
		en.setCheckCode(ProtocolEntity.CHECKCODE);
		en.setBody(null);
		en.setChecksum(ProtocolEntity.countCheckSum(en.getBytes()));
		en.setDeviceIp(deviceIp);
		doHandle(en);
	}

	/**
	 * iLastCheckTime moves on any packet from the device; iLastCheckTimeSelf moves only on
	 * read-config replies.
	 */
	private int iLastCheckTime, iLastCheckTimeSelf;// 最后检查时间
	/**
	 * Set by every good packet from the device and cleared in onPause; the timer polls only while
	 * it is true.
	 */
	private boolean bRecvPackage;// 接收数据包

	Timer timer = new Timer();

	/**
	 * One step of the upgrade poll. With firstReconfig false, the reply is compared with
	 * newVersion instead of being handled as a routine read. readNum counts every step: once it
	 * passes 40 the next reply or echo reports failure. With the 2-second retry delay that is over
	 * 80 seconds.
	 */
	private void updateRconfig() {
		isReadConfig = true;
		firstReconfig = false;
		readNum++;
		ProtocolEntity en = new ProtocolEntity();
		en.setSn((byte) 0x01);
		en.setVersion((byte) 0x05);
		en.setType(ProtocolEntity.TYPE_APP);
		en.setCmd(Cmd.rconfig);
		en.setFlag((byte) 0x01);
		en.setSrcMac(phoneMac);
		en.setDestMac(deviceMac);
		en.setCheckCode(ProtocolEntity.CHECKCODE);
		en.setBody(null);
		en.setChecksum(ProtocolEntity.countCheckSum(en.getBytes()));
		en.setDeviceIp(deviceIp);
		doHandle(en);
	}

	/**
	 * Action code from the last control reply; -1 until one arrives, and 3 once changView has
	 * settled it.
	 */
	private int controlStatus = -1;
	/**
	 * Tells changView whether the newest data came from a status reply (true) or a control reply
	 * (false).
	 */
	private boolean doorStatusFrom = true;
	/**
	 * True for routine reads; false only between updateRconfig and upgradeSuccess or
	 * upgradeFailed.
	 */
	private boolean firstReconfig = true;
	private int readNum = 0;
	/**
	 * The three timer slots pair fisrtTime, time and isoutTime for control codes 1, 2 and 0.
	 */
	private boolean fisrtTime1;
	private boolean fisrtTime2;
	private boolean fisrtTime3;
	private int time1;
	private int time2;
	private int time3;
	private boolean isoutTime1 = false;
	private boolean isoutTime2 = false;
	private boolean isoutTime3 = false;
	private boolean isBtnlock = true;
	private boolean btnisClick1 = true;
	private boolean btnisClick2 = true;
	private boolean btnisClick3 = true;

	/**
	 * Wraps one control code in a control packet; callers pass the fixed codes tied to each
	 * button.
	 */
	private void doControl(int control) {
		CmdControlEntity cc = new CmdControlEntity();
		cc.setControl(control);
		ProtocolEntity en = new ProtocolEntity();
		en.setSn((byte) 0x01);
		en.setVersion((byte) 0x05);
		en.setType(ProtocolEntity.TYPE_APP);
		en.setCmd(Cmd.control);
		en.setFlag((byte) 0x01);
		en.setSrcMac(phoneMac);
		en.setDestMac(deviceMac);
		en.setCheckCode(ProtocolEntity.CHECKCODE);
		en.setBody(cc.getBytes());
		en.setChecksum(ProtocolEntity.countCheckSum(en.getBytes()));
		en.setDeviceIp(deviceIp);
		doHandle(en);
	}

	private String phoneMac;
	/**
	 * Every outgoing packet goes through here. The TCP target comes from the device's firmware
	 * fields, and the StringUtils.isUdp result for bssid is passed to ProtocolManager.autoMessage.
	 */
	public void doHandle(ProtocolEntity entity) {

		TcpKeyObject keyObject = new TcpKeyObject();
		keyObject.productId = 12;

		keyObject.serverIp = device.getFirmware_tcp_ip();
		keyObject.port = device.getFirmware_tcp_port();
		ProtocolManager.getInstance().autoMessage(entity, keyObject, StringUtils.isUdp(mContext, bssid));
	}

	/**
	 * Returns the latest bind, online, nickname and door state to the caller, with the current
	 * time as freshTime.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("deviceMac", deviceMac);
		intent.putExtra("isBind", isBind);
		intent.putExtra("isOnline", isOnline);
		intent.putExtra("deviceNickname", deviceNickname);
		intent.putExtra("doorStatus", doorStatus);
		intent.putExtra("freshTime", new Date().getTime());
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	boolean isReadConfig;
	boolean pauseFlag;

	@Override
	protected void onPause() {
		super.onPause();
		pauseFlag = true;
		// Stops timer polling while the screen is hidden.
		bRecvPackage = false;
		if (null != conn) {
			conn.pauseConn();
		}
	}

	/**
	 * Cancelling the Timer ends its thread, so no poll outlives the screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null)
			timer.cancel();
		if (null != conn) {
			conn.stopConn();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ivLeft) {
			onBackPressed();
		} else if (id == R.id.iv_cancel) {
			dialog.dismiss();
		} else if (id == R.id.ivRight) {
			// Settings receives the firmware version, so while an online device hasn't yet
			// answered a read-config, one is requested and the user is asked to wait.
			if (isOnline && version == null) {
				doRconfig();
				ToastUtils.showText(mContext, mResources.getString(R.string.loading_tip));
			} else {
				try {
					Intent intent = new Intent(this, DeviceSetActivity.class);
					intent.putExtra("deviceId", deviceId);
					intent.putExtra("deviceMac", deviceMac);
					intent.putExtra("deviceNickname", deviceNickname);
					intent.putExtra("bssid", bssid);
					intent.putExtra("deviceVersion", version);
					intent.putExtra("deviceIp", deviceIp);
					intent.putExtra("deviceIslock", isBind);
					intent.putExtra("deviceIsonline", isOnline);
					intent.putExtra("canOperate", canOperate);
					intent.putExtra("device", device);
					intent.putExtra("userphone", userphone);
					startActivityForResult(intent, REQ_SET);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (id == R.id.ivOnOff) {
			// Each control button follows the same pattern: debounce, ignore the tap while
			// offline, block with a toast when bound to another phone, else play the sound and
			// send its code.
			Utils.avoidDuplicateSubmit(ivOnOff, 300);
			if (isOnline) {
				if (!canOperate) {
					ToastUtils.showText(mContext, getResources().getString(R.string.device_bind1) + userphone + getResources().getString(R.string.device_bind2));
				} else {
					toDuang();
					doControl(-15);
				}
			}
		} else if (id == R.id.ivStop) {
			Utils.avoidDuplicateSubmit(ivStop, 300);
			if (isOnline) {
				if (!canOperate) {
					ToastUtils.showText(mContext, getResources().getString(R.string.device_bind1) + userphone + getResources().getString(R.string.device_bind2));
				} else {
					toDuang();
					doControl(-16);
				}

			}
		} else if (id == R.id.ivLock) {
			Utils.avoidDuplicateSubmit(ivLock, 300);
			if (isOnline) {
				if (!canOperate) {
					ToastUtils.showText(mContext, getResources().getString(R.string.device_bind1) + userphone + getResources().getString(R.string.device_bind2));

				} else {
					savelockStatus = 0;
					toDuang();
					// Toggled before sending so that the control reply's code 3 maps to lock
					// status 1 or 2.
					isLock = isLock ? false : true;
					doControl(-13);
				}
			} else {
				// Only the lock button warns when offline; the others do nothing.
				ToastUtils.showText(DeviceControlActivity.this, getResources().getString(R.string.error_offline));
			}
		} else if (id == R.id.ivUSBOnOff) {
			Utils.avoidDuplicateSubmit(ivUSBOnOff, 300);
			if (isOnline) {
				if (!canOperate) {
					ToastUtils.showText(mContext, getResources().getString(R.string.device_bind1) + userphone + getResources().getString(R.string.device_bind2));
				} else {
					toDuang();
					doControl(-14);
				}
			}
		}

	}

	/**
	 * firstReconfig goes back to true first, which ends the poll and lets routine reads run again.
	 */
	private void upgradeSuccess() {
		firstReconfig = true;
		dialog.setTipVisible(false);
		dialog.setBtnLoadingVisible(false);
		dialog.setLLVisible(true);
		dialog.setLeftButtonHide();
		dialog.setBtnCancelVisible(false);
		dialog.setMessage(mResources.getString(R.string.device_updating_success));
		dialog.setRightButton(R.string.ok, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Packets addressed to the device are this phone's own requests coming back; packets from the
	 * device are replies. A packet can pass through both blocks unless the first one returns.
	 */
	@Subscribe
	// 长短连接 总接口
	public void onProtocolMessage(ProtocolEntity pe) {
		if (StringUtils.formatMac(pe.getDestMac()).equalsIgnoreCase(deviceMac)) {
			if (pe.getCmd() == Cmd.control.num()) {
				// A timed-out control request only hides the loading view; online state is left to
				// the timer.
				if (pe.isOutTime()) {
					updateTimeOutTip();
					return;
				}
			} else if (pe.getCmd() == Cmd.rconfig.num()) {// 读取配置请求
				// During an upgrade poll a read-config that comes back to the phone still counts:
				// it either ends the poll past 40 tries or schedules the next step at once.
				if (!firstReconfig) {
					if (readNum > 40) {
						myHandler.obtainMessage(UPDATE_UPGRADE_STATUS_FAILED).sendToTarget();
						return;

					}
					Message msg = myHandler.obtainMessage(UPDATE_UPGRADE_STATUS_DELAY);
					myHandler.sendMessage(msg);
				} else {
					isReadConfig = false;
				}
				return;
			}
		}

		// Any packet from the device updates its address and the silence clock, even an error
		// packet.
		if (StringUtils.formatMac(pe.getSrcMac()).equalsIgnoreCase(deviceMac)) {
			if (pe.getDeviceIp() != null) {
				deviceIp = pe.getDeviceIp();
			}

			iLastCheckTime = (int) (System.currentTimeMillis() / 1000);

			if (pe.getFlagIsError()) {
				isReadConfig = false;
				// Reads the first int of the body as an error code. An offline error on a
				// read-config is not acted on here, so for those requests only the timer marks the
				// device offline.
				if (ErrorCodeInfo.ERR_DEVICE_OFFLINE == DataHelper.bytesToInt(pe.getBody(), 0) && pe.getCmd() != Cmd.rconfig.num())
					updateTimeOut();
			} else {
				// Any good reply proves the device is reachable and restarts the timer's polling.
				isOnline = true;
				bRecvPackage = true;
				// The firmware-URL reply starts the version poll after 5 seconds.
				if (pe.getCmd() == Cmd.update_url.num()) {
					Message msg = myHandler.obtainMessage(UPDATE_UPGRADE_STATUS_DELAY);
					myHandler.sendMessageDelayed(msg, 5000);
				} else if (pe.getCmd() == Cmd.status.num()) {// 获取状态响应
					CmdStatusEntity cmdStatusEntity = new CmdStatusEntity();
					cmdStatusEntity.setBytes(pe.getBody(), 0);
					// A bound device needs a binder query before canOperate is decided; an unbound
					// one is free to control and its bind text is cleared.
					isBind = pe.getFlagIsBound();
					if (isBind) {
						getBond();
					} else {
						canOperate = true;
						myHandler.obtainMessage(UPDATE_BIND, "").sendToTarget();
					}
					lockStatus = cmdStatusEntity.getLock_status();
					doorStatus = cmdStatusEntity.getDoor_status();
					// Compared with the door code at the last redraw; a change makes changView
					// settle any pending action.
					changeDoorStatus = savelastStatus == doorStatus ? false : true;
					if (savelockStatus != lockStatus)
						isBtnlock = true;
					savelockStatus = lockStatus;

					doorStatusFrom = true;
					myHandler.obtainMessage(UPDATE_CONFIG).sendToTarget();
				} else if (pe.getCmd() == Cmd.control.num()) {
					CmdControlEntity cmdControl = new CmdControlEntity();
					cmdControl.setBytes(pe.getBody(), 0);
					controlStatus = cmdControl.getControl();
					// Code 3 carries no lock code, so the one set by the last lock tap is used: 1
					// when isLock is true, 2 otherwise.
					if (controlStatus == 3) {
						lockStatus = isLock ? 1 : 2;
					}

					doorStatusFrom = false;
					myHandler.obtainMessage(UPDATE_CONFIG).sendToTarget();

				} else if (pe.getCmd() == Cmd.rconfig.num()) {// 读取配置响应
					// Only this branch advances the clock that the timer's offline test reads.
					iLastCheckTimeSelf = (int) (System.currentTimeMillis() / 1000);
					CmdRConfigEntity rConfigEntity = new CmdRConfigEntity();
					rConfigEntity.setBytes(pe.getBody(), 0);
					version = rConfigEntity.getVersion();
					// A routine read hides the loading view and asks for the binder, which can
					// lead to the upgrade prompt. A poll step compares versions instead.
					if (firstReconfig) {
						myHandler.obtainMessage(UPDATE_UPGRADE_STATUS_CONFIG).sendToTarget();
						getBond();
					} else {
						// The firmware version is the text of version before its first space (all
						// of it without one). A match with newVersion ends the upgrade as a success.
						if ((version.indexOf(" ") < 0 ? version : version.substring(0, version.indexOf(" "))).equals(newVersion)) {
							myHandler.obtainMessage(UPDATE_UPGRADE_STATUS_SUCCESS).sendToTarget();
						} else {
							// Each mismatch waits 2 seconds before the next poll step, until
							// readNum passes 40.
							if (readNum > 40) {
								myHandler.obtainMessage(UPDATE_UPGRADE_STATUS_FAILED).sendToTarget();
							} else
								myHandler.sendEmptyMessageDelayed(UPDATE_UPGRADE_STATUS_DELAY, 2 * 1000);
						}
						Log.i("VSESION", "version:" + version + "--" + newVersion);
					}
				} else if (pe.getCmd() == Cmd.bound.num()) {
					// The binder is a phone id, which has no fixed width: every leading zero before
					// its digits is padding.
					String addr = ProtocolBodyUtils.analyzeMac(pe.getBody(), 0).replaceFirst("^0+(?=[^0])", "");
					userphone = addr;
					// The regex keeps the final zero of an all-zero id, so "0000000000000000"
					// stays intact and still matches here, while "0012" becomes "12". A bound flag
					// with a real id that isn't this phone locks the controls.
					if (pe.getFlagIsBound() && !addr.equals("0000000000000000") && !addr.equals(phoneMac)) {
						canOperate = false;
					} else {
						// The prompt needs a known current version, a non-empty firmware URL and a
						// newVersion that differs from the version cut at its first space. It is
						// offered only when StringUtils.isUdp holds for bssid and no prompt has
						// yet been shown.
						if (version != null && firmwareUrl != null && !firmwareUrl.isEmpty() && newVersion != null && !(version.indexOf(" ") < 0 ? version : version.substring(0, version.indexOf(" "))).equals(newVersion) && !isDailog && StringUtils.isUdp(mContext, bssid)) {
							isDailog = true;
							// 提示固件升级
							myHandler.obtainMessage(222, null).sendToTarget();
						}
						canOperate = true;
					}
					myHandler.obtainMessage(UPDATE_BIND, addr).sendToTarget();

				}
			}
		}
	}

	/**
	 * Every UI change caused by a packet or by the timer is posted here, so views are touched only
	 * on this handler's thread.
	 */
	private Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {

			// mOuter is set at the start of init, so messages are ignored until then.
			if (null == mOuter)
				return;
			if (msg.what == UPDATE_CONFIG) {
				// Stamps the device's fresh time so callers can see when data last arrived.
				device.setLastFreshTime(System.currentTimeMillis());
				missLoad();
				changView();
			} else if (msg.what == UPDATE_CONFIG_TIP) {
				missLoad();
			} else if (msg.what == UPDATE_UPGRADE_STATUS_CONFIG) {
				missLoad();
			} else if (msg.what == 222) {
				tipUpdateRom();
			} else if (msg.what == UPDATE_BTN1) {
				btnisClick1 = true;
			} else if (msg.what == UPDATE_BTN2) {
				btnisClick2 = true;
			} else if (msg.what == UPDATE_BTN3) {
				btnisClick3 = true;
			} else if (msg.what == UPDATE_UPGRADE_STATUS_DELAY) {
				updateRconfig();
			} else if (msg.what == UPDATE_UPGRADE_STATUS_FAILED) {
				upgradeFailed();
			} else if (msg.what == UPDATE_UPGRADE_STATUS_SUCCESS) {
				upgradeSuccess();
			} else if (msg.what == UPDATE_BIND) {
				// msg.obj is the binder id from the bound reply, or an empty string when the
				// device is unbound.
				if (!canOperate)
					tvBind.setText(getResources().getString(R.string.device_bind1) + msg.obj + getResources().getString(R.string.device_bind2));
				else
					tvBind.setText("");
			}
		}
	};

	public void updateTimeOutTip() {
		myHandler.obtainMessage(UPDATE_CONFIG_TIP).sendToTarget();
	}

	/**
	 * Called from the timer thread and from error replies; lockStatus 0 keeps the lock views
	 * hidden until a status reply supplies the real code.
	 */
	public void updateTimeOut() {
		isOnline = false;
		lockStatus = 0;
		myHandler.obtainMessage(UPDATE_CONFIG).sendToTarget();
	}

	/**
	 * Like upgradeSuccess, it re-enables routine reads, but it shows the failure text and reuses
	 * the left button to close.
	 */
	private void upgradeFailed() {
		firstReconfig = true;
		dialog.setTipVisible(false);
		dialog.setBtnLoadingVisible(false);
		dialog.setLLVisible(true);
		dialog.setLeftButtonHide();
		dialog.setMessage(mResources.getString(R.string.device_updating_failed));
		dialog.setLeftButton(mResources.getString(R.string.ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});
	}

	/**
	 * The body is eight 0xff bytes; the reply carries the binder id that onProtocolMessage handles
	 * under Cmd.bound.
	 */
	private void getBond() {
		ProtocolEntity entity = new ProtocolEntity();
		entity.setSn((byte) 0x01);
		entity.setVersion((byte) 0x05);
		entity.setType(ProtocolEntity.TYPE_APP);
		entity.setCmd(Cmd.bound);
		entity.setFlag((byte) 0x01);
		entity.setSrcMac(AppEngine.getInstance().getPhoneNum());
		entity.setDestMac(deviceMac);
		entity.setBody(DataHelper.hexStringToByteArray("ffffffffffffffff"));
		entity.setCheckCode(ProtocolEntity.CHECKCODE);
		entity.setChecksum(ProtocolEntity.countCheckSum(entity.getBytes()));
		entity.setDeviceIp(deviceIp);
		doHandle(entity);
	}

	String userphone = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQ_SET) {
				// A deleted device closes this screen. Otherwise a new nickname replaces the
				// title, and the bind flag is taken from the result, defaulting to false.
				boolean isDelete = data.getBooleanExtra("isDelete", false);
				if (isDelete) {
					finish();
				} else {
					String nickname = data.getStringExtra("nickname");
					if (!TextUtils.isEmpty(nickname)) {
						deviceNickname = nickname;
						tvTitle.setText(deviceNickname);
					}
					isBind = data.getBooleanExtra("deviceIslock", false);
				}
			}
		}
	}
}
