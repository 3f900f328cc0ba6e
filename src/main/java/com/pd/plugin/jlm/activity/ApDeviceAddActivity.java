/*
 * Scans nearby Wi-Fi access points for devices whose SSID begins with JGM and lists those not
 * already stored as saved AP devices. The user can join one of them to continue setup in
 * ApSetPwdActivity. initData starts two background threads: one re-reads scan results every 8
 * seconds and posts findingDevice to the handler, and the other advances a round progress bar once
 * per second up to 101. The handler rebuilds the list shown by DeviceItemAdapter, while the shared
 * fields type, timeFlag and progress decide whether the screen is still searching, showing results
 * or finished. A row tap stops scanning, connects to that device's network if needed and opens the
 * password screen. An OK result carrying isPwd true is passed back to this activity's caller with
 * isAp set.
 */
package com.pd.plugin.jlm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pd.R;
import com.pd.engine.AppEngine;
import com.pd.plugin.jlm.entity.DeviceScanResult;
import com.pd.cowoutletplugin.util.ToastUtils;
import com.pd.util.WIFIAdmin;
import com.pd.widget.RoundProgressBar;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ApDeviceAddActivity extends BaseActivity implements View.OnClickListener {

	

	/**
	 * Request code for ApSetPwdActivity, matched again in onActivityResult.
	 */
	private static final int REQ_PWD = 222;
	/**
	 * Screen phase: 0 while waiting for the first new device, 1 once at least one is listed; the
	 * handler only ever moves it from 0 to 1.
	 */
	private int type = 0;
	private ListView listView;
	/**
	 * 布局
	 */
	private RelativeLayout rlFinding, rlFindNoDevice;
	private RelativeLayout llFindDevice;
	private TextView tvResult, tvResult1;
	private TextView tvErrorTip;

	private ProgressBar progressBar;
	/**
	 * wifi管理类
	 */
	private WifiManager wifiManager;

	/**
	 * wifi搜索结果列表
	 */
	private ArrayList<ScanResult> list;

	private DeviceItemAdapter deviceAdapter;
	private RoundProgressBar mRoundProgressBar;

	/**
	 * Loop condition of the scan thread; the handler clears it when the search times out or a row
	 * is tapped, and the thread then exits at its next check after the current sleep.
	 */
	private boolean timeFlag = true;
	/**
	 * Seconds counted by the progress thread; values above 99 mean the search time is over, and
	 * onDestroy sets it to 101 so the progress loop ends.
	 */
	private int progress = 0;

	/**
	 * Message codes for the handler: findingDevice means a fresh scan snapshot is in list, and
	 * stopFind ends the search.
	 */
	final int findingDevice = 36864;
	final int stopFind = 32768;

	/**
	 * mList is what the adapter shows, nList is scratch space for the next scan in phase 1, and
	 * apList holds the saved AP devices used to hide devices already added.
	 */
	private List<DeviceScanResult> mList = new ArrayList<DeviceScanResult>(), nList = new ArrayList<DeviceScanResult>(),
			apList = new ArrayList<DeviceScanResult>();
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case findingDevice:
					// Phase 0 keeps the searching layout until a scan holds a new device, then
					// switches to the result list and moves to phase 1; if none appears before
					// progress passes 99, it shows the no-device layout and stops scanning.
					if(type == 0) {
						if(progress <= 99){
							if(list.size() > 0){
								if (mList != null) {
									mList.clear();
								}
								for(int i = 0; i < list.size() ; i++) {
									// indexOf == 0 keeps only SSIDs that start with the prefix; an
									// entry is then skipped when its BSSID equals, ignoring case,
									// the BSSID of any saved AP device.
									if(list.get(i).SSID.indexOf("JGM" ) == 0) {
										boolean isExist = false;
										if(apList != null && apList.size() > 0 ) {
											for(int j = 0 ; j < apList.size() ; j++) {
												if(list.get(i).BSSID.equalsIgnoreCase(apList.get(j).getBssid())){
													isExist = true;
													break;
												}
											}
										}
										if(!isExist){
											// Both mac and bssid take the scan BSSID, and both
											// ssid and nickName take the SSID; the row shows
											// nickName, and the click handler compares it with the
											// connected SSID.
											DeviceScanResult device = new DeviceScanResult();
											device.setMac(list.get(i).BSSID);
											device.setBssid(list.get(i).BSSID);
											device.setSsid(list.get(i).SSID);
											device.setNickName(list.get(i).SSID);
											mList.add(device);
										}
									}
								}
								if(mList.size() > 0) {
									rlFinding.setVisibility(View.GONE);
									llFindDevice.setVisibility(View.VISIBLE);
									rlFindNoDevice.setVisibility(View.GONE);
									type = 1;
									deviceAdapter.notifyDataSetChanged();
									tvResult.setText(getResources().getString(R.string.jgm_device_num) + mList.size());
								}
							}
						} else {
							rlFinding.setVisibility(View.GONE);
							llFindDevice.setVisibility(View.GONE);
							rlFindNoDevice.setVisibility(View.VISIBLE);
							tvResult1.setText(getResources().getString(R.string.add_device_failed_tip11));
							timeFlag = false;
						}
					} else if(type == 1) {
						// Phase 1 rebuilds nList from the fresh scan with the same filter. It
						// copies nList into mList when the sizes differ or isChange is set, and an
						// empty scan empties both lists.
						if (nList != null) {
							nList.clear();
						}
						if(list.size() > 0) {
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).SSID.indexOf("JGM") == 0) {
									boolean isExist = false;
									if(apList != null && apList.size() > 0 ) {
										for(int j = 0 ; j < apList.size() ; j++) {
											if(list.get(i).BSSID.equalsIgnoreCase(apList.get(j).getBssid())){
												isExist = true;
												break;
											} 
										}
									}
									
									if(!isExist) {

										DeviceScanResult device = new DeviceScanResult();
										device.setMac(list.get(i).BSSID);
										device.setBssid(list.get(i).BSSID);
										device.setSsid(list.get(i).SSID);
										device.setNickName(list.get(i).SSID);
										nList.add(device);
									}
								}
							}

							// 判断mList的设备是不是更新后的设备
							if (mList.size() == nList.size()) {
								// The inner loop sets isChange at the first old entry whose BSSID
								// differs from the current new entry's BSSID, and the outer loop
								// then stops as well.
								boolean isChange = false;
								for (int n = 0; n < nList.size(); n++) {
									for (int m = 0; m < mList.size(); m++) {
										if (nList.get(n).getBssid()
												.equalsIgnoreCase(mList.get(m).getBssid())) {
											continue;
										} else {
											isChange = true;
											break;
										}
									}
									if (isChange) {
										break;
									}
								}
								if (isChange) {
									if (mList != null) {
										mList.clear();
										mList.addAll(nList);
									}
									for (int mi = 0 ; mi < mList.size() ; mi++) {
									} 
									deviceAdapter.notifyDataSetChanged();
								}
							} else {
								if (mList != null) {
									mList.clear();
									mList.addAll(nList);
								}
								deviceAdapter.notifyDataSetChanged();
							}
						} else {
							if (mList != null) {
								mList.clear();
							}
							if (nList != null) {
								nList.clear();
							}
							deviceAdapter.notifyDataSetChanged();
						}
						// The count label is refreshed after every phase-1 scan; once progress
						// passes 99 the spinner is hidden and the scan thread is told to stop,
						// leaving the last list on screen.
						tvResult.setText(getResources().getString(R.string.jgm_device_num) + mList.size());
						if (progress > 99) {
							progressBar.setVisibility(View.GONE);
							timeFlag = false;
						}
					}
					break;

				// Posted by a row tap so that no later scan replaces the list while the user is
				// connecting.
				case stopFind:
					progressBar.setVisibility(View.GONE);
					timeFlag = false;
					break;
			}
		}
	};

	@Override
	public int getLayoutResId() {
		return R.layout.activity_choose_add;
	}

	@Override
	protected void init() {
		// Views are looked up before initData, which sets the adapter on listView and starts the
		// threads that update these views.
		super.init();
		initView();
		initData();
	}

	private void initView() {
		mRoundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		rlFinding = (RelativeLayout) findViewById(R.id.rlFinding);
		rlFindNoDevice = (RelativeLayout) findViewById(R.id.rlFindNoDevice);
		llFindDevice = (RelativeLayout) findViewById(R.id.llFindDevice);
		progressBar = (ProgressBar) findViewById(R.id.progress);

		tvResult = (TextView) findViewById(R.id.tvResult);
		tvResult1 = (TextView) findViewById(R.id.tvResult1);
		listView = (ListView) findViewById(R.id.listView);

		tvErrorTip = (TextView) findViewById(R.id.tv_error_tip);

		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.btnNoDevice).setOnClickListener(this);
	}

	private void initData() {
		deviceAdapter = new DeviceItemAdapter();
		listView.setAdapter(deviceAdapter);
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		list = (ArrayList<ScanResult>) wifiManager.getScanResults();
		findDevice();
		roundProgressBar();

		String apDevice = AppEngine.getInstance().getSetting().getApDevice();
		Gson gAp =  new Gson();
		// Replaces the empty initial list with saved AP devices parsed from the JSON setting; Gson
		// returns null when that setting holds no JSON, which the handler's null checks allow.
		apList = gAp.fromJson(apDevice, new TypeToken<LinkedList<DeviceScanResult>>(){}.getType());
	}


	private void findDevice() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Each pass clears the old snapshot, takes the system's latest scan results and
				// posts findingDevice, so the handler always reads the newest list.
				while (timeFlag) {
					if (list != null) {
						list.clear();
					}
					list = (ArrayList<ScanResult>) wifiManager.getScanResults();

					handler.sendEmptyMessage(findingDevice);
					try {
						// Scan results are re-read every 8 seconds.
						Thread.sleep(8000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		tvErrorTip.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pushing progress past 100 ends the progress thread's loop.
		progress = 101;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.ivBack) {
			finish();
		}else if(v.getId() == R.id.btnNoDevice){
			finish();
		}
	}

	private void roundProgressBar() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Counts from the current value up to 101, one step per second, so a fresh screen
				// passes the handler's 99 cutoff after about 100 seconds.
				while (progress <= 100) {
					progress++;
					mRoundProgressBar.setProgress(progress);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a password-screen result with isPwd true closes this screen, returning RESULT_OK
		// with isAp true to the caller; any other result leaves the list open.
		if(resultCode == Activity.RESULT_OK && requestCode == REQ_PWD){
			boolean isPwd = data.getBooleanExtra("isPwd", false);
			if(isPwd){
				Intent intent = new Intent();
				intent.putExtra("isAp", true);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}

	}

	/**
	 * Adapter reading mList directly, so each change to mList must be followed by
	 * notifyDataSetChanged, as the handler does.
	 */
	private class DeviceItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView1, ViewGroup parent) {
			// A new row view is inflated on every call; the recycled view passed in is not reused.
			View convertView = LayoutInflater.from(ApDeviceAddActivity.this).inflate(
					R.layout.layout_device_add_list_item1, parent, false);

			final DeviceScanResult entity = mList.get(position);
			TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
			tvName.setText(entity.getNickName());

			ImageButton ibSetName = (ImageButton) convertView.findViewById(R.id.ibSetName);
			ibSetName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Stops the search first so the list cannot change while connecting.
					handler.sendEmptyMessage(stopFind);
					WIFIAdmin wifi = new WIFIAdmin(ApDeviceAddActivity.this);
					WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();

					// getSSID returns the name wrapped in double quotes, so the nickname is
					// compared in quotes; when the phone is already on that network, the password
					// screen opens directly.
					if(wifiInfo.getSSID().equals("\"" + entity.getNickName() + "\"")){
						Intent i = new Intent(ApDeviceAddActivity.this , ApSetPwdActivity.class);
						i.putExtra("mac", entity.getMac());
						i.putExtra("ssid", entity.getSsid());
						i.putExtra("name", entity.getNickName());
						startActivityForResult(i, REQ_PWD);
					}else {
						// Otherwise it joins the device's network with a fixed WPA passphrase
						// through WIFIAdmin.connect and opens the password screen only if that
						// call returns true; on false it shows a toast and an inline tip naming
						// the device.
						if(wifi.connect(entity.getSsid(),
								"12345678", WIFIAdmin.WifiCipherType.WIFICIPHER_WPA)) {
							Intent i = new Intent(ApDeviceAddActivity.this , ApSetPwdActivity.class);
							i.putExtra("mac", entity.getMac());
							i.putExtra("ssid", entity.getSsid());
							i.putExtra("name", entity.getNickName());
							startActivityForResult(i, REQ_PWD);
						} else {
							ToastUtils.showText(ApDeviceAddActivity.this, getResources().getString(R.string.caozuo_failed));
							tvErrorTip.setVisibility(View.VISIBLE);
							tvErrorTip.setText(getResources().getString(R.string.jgm_setpsd_tip3_1) + entity.getNickName() + 
									getResources().getString(R.string.jgm_setpsd_tip4_1));
						}
					}

				}
			});
			return convertView;
		}
	}
}
