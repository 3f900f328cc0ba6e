/*
 * Shows the user's door devices in a pull-to-refresh grid and keeps their online, lock and door
 * state current. Rows come from JSON in settings through loadCache on every resume, or from other
 * callers of setData. setData merges run-time state from old rows into new rows with the same MAC
 * and hands the network rows (model type 0) to a LongConnectController. Status frames arrive on
 * the Otto bus in updateSingleStatus, are matched to a row index and posted to mHandler, which
 * updates that row and redraws the grid. Tapping a row opens one of two control activities; the
 * network one returns edits through onActivityResult into updateDevice.
 */
package com.pd.jlm.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pd.cowoutletplugin.controller.LongConnectController;
import com.pd.cowoutletplugin.entity.Cmd;
import com.pd.cowoutletplugin.protocol.ProtocolEntity;
import com.pd.util.BusProvider;
import com.pd.util.WIFIAdmin;
import com.pd.jlm.R;
import com.pd.jlm.communication.RestClient;
import com.pd.jlm.daos.PluginDBManager;
import com.pd.jlm.engine.AppEngine;
import com.pd.model.FirmwareModel;
import com.pd.model.PluginModel;
import com.pd.jlm.util.StringUtil;
import com.pd.plugin.jlm.activity.ApDeviceControlActivity;
import com.pd.plugin.jlm.activity.DeviceAddActivity;
import com.pd.plugin.jlm.activity.DeviceControlActivity;
import com.pd.plugin.jlm.entity.DeviceScanResult;
import com.pd.plugin.jlm.protocol.CmdStatusEntity;
import com.squareup.otto.Subscribe;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class DeviceFragment extends Fragment {


	/**
	 * Message what for a row status update: arg1 is the row index in mDeviceist, and obj is the
	 * ProtocolEntity, or null to mark the row offline.
	 */
	public static final int UPDATE_STATUS = 0x200;

	private GridView mGridView;

	private PtrClassicFrameLayout mPtrFrame;

	/**
	 * Rows shown by the grid. The field is never reassigned; setData changes it in place with
	 * clear and addAll, so the adapter, the handler and the bus subscriber all read the same list
	 * object.
	 */
	private List<DeviceScanResult> mDeviceist = new ArrayList<DeviceScanResult>();

	private ItemAdapter mItemAdapter;

	private TextView tvNoDevice;
	WIFIAdmin wifi;
	/**
	 * Built on the first non-empty setData, or in flushDevice once the DJN server IP is known,
	 * with mHandler as the target for its messages. It is paused in onPause and stopped in
	 * onDestroy or when the list becomes empty.
	 */
	LongConnectController con;
	/**
	 * Bound to the looper of the thread that creates the fragment, so row updates posted from the
	 * bus subscriber run there in queue order.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_STATUS:
					int index = msg.arg1;
					ProtocolEntity entity = (ProtocolEntity) msg.obj;
					// setData drops the queued messages when it replaces the list, but one posted
					// while it runs may still be past the end; such messages are dropped.
					if (index < mDeviceist.size()) {
						DeviceScanResult dsr = mDeviceist.get(index);
						// Only network rows (model type 0) are updated; an AP row at that index
						// only triggers a redraw.
						if (dsr.getModelType() == 0) {
							if (entity != null) {
								dsr.setTcpOnLine(entity.getDeviceIp() == null);
								dsr.setUdpOnLine(entity.getDeviceIp() != null ? true : false);
								CmdStatusEntity tempStatus = new CmdStatusEntity();
								// The body is parsed from offset 0 into a new CmdStatusEntity that
								// replaces the row's previous status.
								tempStatus.setBytes(entity.getBody(), 0);
								dsr.setStatus(tempStatus);

								dsr.setLocked(entity.getFlagIsBound());
								dsr.setIp(entity.getDeviceIp());
							} else {
								// A null object comes from an error frame in updateSingleStatus.
								// It clears both online flags and the lock flag but keeps the last
								// status.
								dsr.setTcpOnLine(false);
								dsr.setUdpOnLine(false);
								dsr.setLocked(false);
							}
							dsr.setLastFreshTime(System.currentTimeMillis());
						}
						if (mItemAdapter != null) {
							mItemAdapter.notifyDataSetChanged();
						}
					}

					break;
			}
		}
	};

	String currentAp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			savedInstanceState.putParcelable("android:support:fragments", null);
		}
		// The instance is kept across configuration changes, so mDeviceist, con and mHandler
		// survive while the view is rebuilt.
		setRetainInstance(true);
		View view = inflater.inflate(R.layout.fragment_device, container, false);
		tvNoDevice = (TextView) view.findViewById(R.id.tvNoDevice);
		mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.load_more_grid_view_ptr_frame);
		mGridView = (GridView) view.findViewById(R.id.load_more_grid_view);
		mItemAdapter = new ItemAdapter();

		mGridView.setAdapter(mItemAdapter);

		// Keeps the refresh header shown for at least one second.
		mPtrFrame.setLoadingMinTime(1000);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// Fallback that ends the refresh after 15 seconds if setData has not already ended
				// it.
				mPtrFrame.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPtrFrame.refreshComplete();
					}
				}, 15*1000);
				AppEngine.getInstance().getProtocolSendUtil().getFamilyDevices();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull starts a refresh only while the grid is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, mGridView, header);
			}
		});

		ImageView ivAdd = (ImageView) view.findViewById(R.id.ivAdd);
		ivAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					getActivity().startActivity(new Intent(getActivity(), DeviceAddActivity.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Fills the server addresses before any connection is made, then registers for status
		// frames; onDestroyView unregisters.
		getServerIpFromCache();
		BusProvider.getInstance().register(this);
		return view;
	}
	/**
	 * Runs only while the AO server IP is unset, and then walks all cached plugins. The outlet
	 * plugin entry fills the AO address, and the jlm plugin entry fills the DJN address and server
	 * ID. Each value comes from the entry's first firmware record and is written to both
	 * RestClient classes. Once the AO IP is set, later calls do nothing, so the DJN values change
	 * only on calls made before that.
	 */
	private void getServerIpFromCache(){
		if(RestClient.AO_TCP_SERVER_IP == null) {
			List<PluginModel> cacheList = PluginDBManager.getInstance(getActivity()).getQueryAll(PluginModel.class);
			for(PluginModel pluginEntity:cacheList) {
				if(pluginEntity.getPlugin_entrance().equals("com.pd.outletplugin")) {
					FirmwareModel[] firmwareModels =  pluginEntity.getNns_firmware_info();
					RestClient.AO_TCP_SERVER_IP = firmwareModels[0].getFirmware_tcp_ip();
					RestClient.AO_TCP_SERVER_PORT = firmwareModels[0].getFirmware_tcp_port();
					com.pd.communication.RestClient.AO_TCP_SERVER_IP = firmwareModels[0].getFirmware_tcp_ip();
					com.pd.communication.RestClient.AO_TCP_SERVER_PORT = firmwareModels[0].getFirmware_tcp_port();
				} else if(pluginEntity.getPlugin_entrance().equals("com.pd.plugin.jlm")){
					FirmwareModel[] firmwareModels =  pluginEntity.getNns_firmware_info();
					RestClient.DJN_TCP_SERVER_IP = firmwareModels[0].getFirmware_tcp_ip();
					RestClient.DJN_TCP_SERVER_PORT = firmwareModels[0].getFirmware_tcp_port();
					RestClient.DJN_TCP_SERVER_ID = firmwareModels[0].getFirmware_server_id();
					com.pd.communication.RestClient.DJN_TCP_SERVER_IP = firmwareModels[0].getFirmware_tcp_ip();
					com.pd.communication.RestClient.DJN_TCP_SERVER_PORT = firmwareModels[0].getFirmware_tcp_port();
					com.pd.communication.RestClient.DJN_TCP_SERVER_ID = firmwareModels[0].getFirmware_server_id();
				}
			}
		}
	}
	@Subscribe
	public void updateSingleStatus (ProtocolEntity entity) {
		// Only status commands are handled, and a null body (a check code or checksum mismatch)
		// is dropped. The row MAC is compared without colons and ignoring case, e.g.
		// "AA:BB:CC:DD:EE:FF" matches "aabbccddeeff".
		if(entity.getCmd() == Cmd.status.num() && entity.getBody() != null) {
			// Every row whose MAC matches gets its own message, so duplicate MACs in the list are
			// all updated.
			int size = mDeviceist.size();
			for (int i = 0; i < size; i++) {
				DeviceScanResult dsr = mDeviceist.get(i);
				String mac = dsr.getMac().replace(":", "");
				if (mac.equalsIgnoreCase(entity.getSrcMac()) && dsr.getModelType() == 0) {
					if (entity.getFlagIsError()) {
						// Error frames send a null object, which the handler turns into an offline
						// row.
						mHandler.obtainMessage(DeviceFragment.UPDATE_STATUS, i, 0, null).sendToTarget();
					}
					else {
						mHandler.obtainMessage(DeviceFragment.UPDATE_STATUS, i, 0, entity).sendToTarget();
					}
				}
			}
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		BusProvider.getInstance().unregister(this);
	}

	/**
	 * Replaces the rows but keeps what was learned at run time. Each new network row takes status,
	 * online flags, IP, lock, refresh time and runtime from any old row with the same MAC,
	 * ignoring case; for example, old "aa:bb:.." feeds new "AA:BB:..". If several old rows match,
	 * the last one wins. A null or empty list instead stops the connection and empties the grid.
	 */
	public void setData(List<DeviceScanResult> list) {
		// Queued status messages name rows of the old list by index, so they are dropped.
		mHandler.removeMessages(UPDATE_STATUS);
		if (list != null && list.size() > 0) {
			// The old rows are copied first because the shared list is cleared next.
			List<DeviceScanResult> temp = new ArrayList<>();
			temp.addAll(mDeviceist);
			mDeviceist.clear();
			mDeviceist.addAll(list);
			int len = mDeviceist.size();
			for (int i = 0; i < len; i++) {
				for (DeviceScanResult scr : temp) {
					if (mDeviceist.get(i).getMac().equalsIgnoreCase(scr.getMac()) && mDeviceist.get(i).getModelType() == 0) {
						mDeviceist.get(i).setStatus(scr.getStatus());
						mDeviceist.get(i).setRemoteOnLine(scr.getRemoteOnLine());
						mDeviceist.get(i).setLastFreshTime(scr.getLastFreshTime());
						mDeviceist.get(i).setIp(scr.getIp());
						mDeviceist.get(i).setLocked(scr.isLocked());
						mDeviceist.get(i).setTcpOnLine(scr.isTcpOnLine());
						mDeviceist.get(i).setUdpOnLine(scr.isUdpOnLine());
						mDeviceist.get(i).setTotalRuntime(scr.getTotalRuntime());
					}
				}
			}
			if (mItemAdapter != null) {
				mItemAdapter.notifyDataSetChanged();
			}

			if (mPtrFrame != null) {
				mPtrFrame.refreshComplete();
			}

			// Only network rows are passed to the controller; AP rows stay in the grid.
			List<DeviceScanResult> deviceScanResults = new ArrayList<>();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getModelType() == 0) {
					deviceScanResults.add(list.get(i));
				}
			}
			// The controller is built once; later calls swap its row list and start it again.
			if (con == null) {
				con = new LongConnectController(getActivity(), mHandler, deviceScanResults);
				firstCreated = true;
			}
			con.setDeviceScanResultList(deviceScanResults);
			con.startConn();
		} else {
			if (con != null) {
				con.stopConn();
			}
			if (mDeviceist != null) {
				mDeviceist.clear();
			}
			if (mItemAdapter != null) {
				mItemAdapter.notifyDataSetChanged();
			}

			if (mPtrFrame != null) {
				mPtrFrame.refreshComplete();
			}
		}
		// Both branches read the server addresses again and update the empty-list label.
		getServerIpFromCache();
		flushView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading from settings on each resume runs setData, which starts again the connection
		// that onPause paused.
		loadCache();
	}

	/**
	 * Stores the AP name that getView compares with the last two MAC characters of each AP row.
	 */
	public void setAPWifi(String ssid) {
		currentAp = ssid;
		if (mItemAdapter != null) {
			mItemAdapter.notifyDataSetChanged();
		}
	}

	boolean firstCreated = false;
	boolean pauseFlag = false;

	@Override
	public void onPause() {
		super.onPause();
		pauseFlag = true;
		if (con != null) {
			con.pauseConn();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (con != null) {
			con.stopConn();
		}
	}

	/**
	 * Opens the control screen for a network row with request code 0x100, which onActivityResult
	 * handles. isOnline is true if either link is up, and the lock and door extras are added only
	 * once a status has arrived.
	 */
	private void toControlActivity(DeviceScanResult scr) {
		try {
			final Activity activity = getActivity();
			Intent intent = new Intent(activity, DeviceControlActivity.class);
			intent.putExtra("deviceId", scr.getDeviceId());
			intent.putExtra("device", scr);
			intent.putExtra("deviceMac", scr.getMac());
			intent.putExtra("deviceNickname", scr.getNickName());
			intent.putExtra("bssid", scr.getBssid());
			intent.putExtra("deviceIp", scr.getIp());
			intent.putExtra("isOnline", scr.isTcpOnLine() | scr.isUdpOnLine());
			CmdStatusEntity status = scr.getStatus();
			if (status != null) {
				intent.putExtra("lockStatus", status.getLock_status());
				intent.putExtra("doorStatus", status.getDoor_status());
			}
			startActivityForResult(intent, 0x100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * AP rows open their control screen without a result, passing the stored SSID and password.
	 */
	private void toApControlActivity(DeviceScanResult scr) {
		try {
			Intent intent = new Intent(getActivity(), ApDeviceControlActivity.class);
			intent.putExtra("device", scr);
			intent.putExtra("deviceMac", scr.getMac());
			intent.putExtra("deviceNickname", scr.getNickName());
			intent.putExtra("bssid", scr.getBssid());
			intent.putExtra("ssid", scr.getSsid());
			intent.putExtra("pwd", scr.getPassword());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK for request 0x100 is applied, and only when StringUtil.isNull rejects
		// the MAC. Extras missing from the result fall back to false, 0 or null.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 0x100:
					boolean isBind = false;
					boolean isOnline = false;
					String deviceMac = data.getStringExtra("deviceMac");
					isBind = data.getBooleanExtra("isBind", false);
					isOnline = data.getBooleanExtra("isOnline", false);
					String deviceNickname = data.getStringExtra("deviceNickname");
					int doorStatus = data.getIntExtra("doorStatus", 0);
					long freshTime = data.getLongExtra("freshTime", 0);
					if (!StringUtil.isNull(deviceMac)) {
						updateDevice(deviceMac, isBind, isOnline, deviceNickname, doorStatus, freshTime);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Restarts the connection for the network rows already shown, without reloading them, and only
	 * when the DJN server IP is known. An existing controller keeps the row list it was last
	 * given. With no network rows, the connection is stopped.
	 */
	public void flushDevice() {
		getServerIpFromCache();
		List<DeviceScanResult> deviceScanResults = new ArrayList<>();
		for (int i = 0; i < mDeviceist.size(); i++) {
			if (mDeviceist.get(i).getModelType() == 0) {
				deviceScanResults.add(mDeviceist.get(i));
			}
		}
		if (deviceScanResults != null && deviceScanResults.size() > 0) {

			if (RestClient.DJN_TCP_SERVER_IP != null) {
				if (con == null) {
					con = new LongConnectController(getActivity(), mHandler, deviceScanResults);
				}
				con.startConn();
			}
		} else {
			if (con != null) {
				con.stopConn();
			}
		}
		if (mItemAdapter != null) {
			flushView();
		}
	}

	/**
	 * Shows the no-device label only when the list is empty; it does nothing before onCreateView
	 * has found the label.
	 */
	public void flushView() {
		if (tvNoDevice != null) {
			if (mDeviceist != null && mDeviceist.size() > 0) {
				tvNoDevice.setVisibility(View.GONE);
			} else {
				tvNoDevice.setVisibility(View.VISIBLE);
			}
		}
	}


	public void onProtocolMsg(int cmd, JSONObject jsonObject) {

	}

	/**
	 * Applies results from the control screen to the first network row with that MAC. All pending
	 * messages and callbacks on mHandler are dropped first, so an older queued frame cannot
	 * overwrite these values. A row whose status has not yet arrived is left unchanged.
	 */
	public void updateDevice(String deviceMac, boolean isBind, boolean isOnline, String deviceNickname, int doorStatus, long freshTime) {
		mHandler.removeCallbacksAndMessages(null);
		for (DeviceScanResult item : mDeviceist) {
			if (item.getMac().equalsIgnoreCase(deviceMac) && item.getModelType() == 0) {
				CmdStatusEntity status = item.getStatus();
				if (status != null) {
					status.setDoor_status((byte) doorStatus);
					item.setStatus(status);
					item.setLocked(isBind);
					item.setNickName(deviceNickname);
					item.setLastFreshTime(freshTime);
					item.setTcpOnLine(isOnline);
					item.setUdpOnLine(isOnline);
				}
				break;
			}
		}
		mItemAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Clears the support Fragment's private child manager field by reflection after
			// detach. If the field is missing or cannot be written, a RuntimeException is thrown.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Binds mDeviceist to the grid; item IDs are just positions.
	 */
	class ItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDeviceist == null ? 0 : mDeviceist.size();
		}

		@Override
		public Object getItem(int position) {
			return mDeviceist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final DeviceScanResult device = mDeviceist.get(position);
			if (mDeviceist.size() > 0) {
				tvNoDevice.setVisibility(View.GONE);
			}
			ViewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(AppEngine.getInstance().getContext()).inflate(R.layout.device_grid_item, parent, false);
				vh = new ViewHolder();
				vh.ivImg = (ImageView) convertView.findViewById(R.id.ivImg);
				vh.ivType = (ImageView) convertView.findViewById(R.id.ivType);
				vh.ivOnOffImg = (ImageView) convertView.findViewById(R.id.ivOnOffImg);
				vh.ivLockImg = (ImageView) convertView.findViewById(R.id.ivLockImg);
				vh.tvName = (TextView) convertView.findViewById(R.id.tvName);
				vh.rlItem = (RelativeLayout) convertView.findViewById(R.id.rlItem);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// The listener is set on every bind, so a recycled view opens the row now at this
			// position.
			vh.rlItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (device.getModelType() == 1) {
						toApControlActivity(mDeviceist.get(position));
					} else {
						toControlActivity(mDeviceist.get(position));
					}
				}
			});
			CmdStatusEntity cse = device.getStatus();
			if (cse != null) {
				// Door status 0 or 1 shows the on icon, 2 shows the off icon and 3 hides it. Any
				// other value leaves the icon as the recycled view had it.
				if (cse.getDoor_status() == 0 || cse.getDoor_status() == 1) {
					vh.ivOnOffImg.setVisibility(View.VISIBLE);
					vh.ivOnOffImg.setImageResource(R.drawable.device_state_on);
				} else if (cse.getDoor_status() == 2) {
					vh.ivOnOffImg.setVisibility(View.VISIBLE);
					vh.ivOnOffImg.setImageResource(R.drawable.device_state_off);
				} else if (cse.getDoor_status() == 3) {
					Log.i("SEND",cse.getDoor_status()+"");
					vh.ivOnOffImg.setVisibility(View.GONE);
				}
			}
			// AP rows first get an image and color from the online flags. The connected-AP check
			// below then decides the final look: currentAp is compared, ignoring case, with the
			// last two MAC characters, so MAC "..:3F" matches "3f". The lock icon is always hidden
			// for AP rows.
			if (device.getModelType() == 1) {
				vh.ivType.setImageResource(R.drawable.jgm_ap);

				if (!device.isTcpOnLine() && !device.isUdpOnLine()) {
					vh.ivImg.setImageResource(R.drawable.jlm_off);
					vh.tvName.setTextColor(getActivity().getResources().getColor(R.color.device_item_name_textbg));
					vh.ivOnOffImg.setVisibility(View.GONE);
				} else {
					vh.ivImg.setImageResource(R.drawable.jlm_on);
					vh.tvName.setTextColor(getActivity().getResources().getColor(R.color.text_about_blue));
				}

				//如果是当前连接的AP热点
				if (!TextUtils.isEmpty(currentAp) && !TextUtils.isEmpty(device.getMac()) && currentAp.equalsIgnoreCase(device.getMac().substring(device.getMac().length() - 2, device.getMac().length()))) {
					vh.ivImg.setImageResource(R.drawable.jlm_on);
					vh.tvName.setTextColor(getActivity().getResources().getColor(R.color.text_about_blue));
				} else {
					vh.ivImg.setImageResource(R.drawable.jlm_off);
					vh.tvName.setTextColor(getActivity().getResources().getColor(R.color.device_item_name_textbg));
					vh.ivOnOffImg.setVisibility(View.GONE);
				}
				vh.ivLockImg.setVisibility(View.GONE);
			} else {
				// Network rows show as online when either link is up. The lock icon appears for
				// locked rows unless the nickname contains "JGM".
				if (device.isTcpOnLine() || device.isUdpOnLine()) {
					vh.ivImg.setImageResource(R.drawable.jlm_on);
					vh.tvName.setTextColor(getActivity().getResources().getColor(R.color.text_about_blue));
				} else {
					vh.ivImg.setImageResource(R.drawable.jlm_off);
					vh.tvName.setTextColor(getActivity().getResources().getColor(R.color.device_item_name_textbg));
					vh.ivOnOffImg.setVisibility(View.GONE);
				}
				vh.ivType.setImageResource(R.drawable.jgm_net);

				if (device.isLocked()) {
					if(device.getNickName().contains("JGM")){
						vh.ivLockImg.setVisibility(View.GONE);
					}else{
						vh.ivLockImg.setVisibility(View.VISIBLE);
					}
				} else {
					vh.ivLockImg.setVisibility(View.GONE);
				}
			}
			// After all the checks above, a nickname containing "JGM" hides the on/off icon on any
			// row.
			if(device.getNickName().contains("JGM")){
				vh.ivOnOffImg.setVisibility(View.GONE);
			}
			vh.tvName.setText(device.getNickName());
			return convertView;
		}
	}

	class ViewHolder {
		ImageView ivImg;
		ImageView ivType;
		ImageView ivOnOffImg;
		ImageView ivLockImg;
		TextView tvName;
		RelativeLayout rlItem;
	}


	/**
	 * Builds the rows from two JSON lists in settings: network devices with product 4 and model
	 * type 0 first, then AP devices with product 4 and model type 1. A missing list adds nothing.
	 * setData runs even with no rows, which then stops the connection.
	 */
	public void loadCache() {
		ArrayList<DeviceScanResult> tempList = new ArrayList<>();

		String deviceNet = AppEngine.getInstance().getSetting().getNetDevice();
		Gson gsonNet = new Gson();
		List<DeviceScanResult> netList = gsonNet.fromJson(deviceNet, new TypeToken<LinkedList<DeviceScanResult>>() {
		}.getType());
		if (netList != null && netList.size() > 0) {
			for (DeviceScanResult item : netList) {
				if (item.getProductId() == 4 && item.getModelType() == 0) {
					tempList.add(item);
				}
			}
		}

		String deviceApJson = AppEngine.getInstance().getSetting().getApDevice();
		Gson gsonAp = new Gson();
		List<DeviceScanResult>  apList = gsonAp.fromJson(deviceApJson, new TypeToken<LinkedList<DeviceScanResult>>() {
		}.getType());
		if (apList != null && apList.size() > 0) {
			for (DeviceScanResult item : apList) {
				if (item.getProductId() == 4 && item.getModelType() == 1) {
					tempList.add(item);
				}
			}
		}

		setData(tempList);
	}

}
