/*
 * Runs a three-page home screen (family, device, manage) in a ViewPager, with a bottom menu that
 * follows the selected page. On create it sets up the shared AppEngine and requests family
 * members, news, devices and the plugin list. If the static version fields hold an upgrade URL, it
 * also shows an upgrade dialog. Protocol replies enter through onProtocolMsg and are posted to
 * mHandler, so serviceReceiveMsg handles them on the main thread. There it stores raw JSON in
 * settings or the plugin database and pushes parsed data into the fragments. A timer posts to a
 * second handler each second, which reads the Wi-Fi SSID and passes a two-character code from it
 * to the device fragment.
 */
package com.pd.jlm.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.orm.log.OrmLog;
import com.pd.util.BaiduLocation;
import com.pd.util.WIFIAdmin;
import com.pd.jlm.R;
import com.pd.jlm.common.Utils;
import com.pd.jlm.daos.PluginDBManager;
import com.pd.jlm.engine.AppEngine;
import com.pd.jlm.entity.FamilyMember;
import com.pd.jlm.entity.FamilyMessage;
import com.pd.jlm.manager.D5ActivityManager;
import com.pd.model.FirmwareModel;
import com.pd.model.PluginModel;
import com.pd.jlm.protocol.Protocol;
import com.pd.jlm.ui.fragment.DeviceFragment;
import com.pd.jlm.ui.fragment.FamilyFragment;
import com.pd.jlm.ui.fragment.ManageFragment;
import com.pd.jlm.ui.widget.HAlertDialog;
import com.pd.jlm.ui.widget.NewHelpWindow;
import com.pd.jlm.util.GsonUtils;
import com.pd.jlm.util.PushUtils;
import com.pd.jlm.util.RecodeUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements OnClickListener,
		OnPageChangeListener {
	
	
	/**
	 * Request code checked in onActivityResult. A RESULT_OK result with this code and non-null
	 * data leads to a head-image change through the family fragment.
	 */
	private int RESULT_LOAD_IMAGE = 1002;
	/**
	 * Time in ms of the last back press that showed the exit tip. The starting value -1 makes the
	 * first press always count as a first press.
	 */
	private long mPressedBackTime = -1;
	/**
	 * A second back press within this many ms of the first finishes the activity.
	 */
	public static final int MAX_DOUBLE_BACK_TIME = 2000;
	/**
	 * Menu arrays are indexed like the pager pages: 0 family, 1 device, 2 manage. setCurrentView
	 * relies on that order.
	 */
	private ImageView[] ivMenu = new ImageView[3];
	private TextView[] tvMenu = new TextView[3];
	/**
	 * Page fragments in pager order. Entry 0 is cast to FamilyFragment in several handlers, so
	 * reordering the list breaks those casts.
	 */
	private List<Fragment> mFragmentList;
	/**
	 * Index last passed to setCurrentView. onResume and isDeviceFragment read it to decide which
	 * page is showing.
	 */
	private int fragementId = 0;
	private ViewPager viewPager;
	/**
	 * Typed handle on the device page, so handlers can call it without casting
	 * mFragmentList.get(1).
	 */
	private DeviceFragment mDeviceFragment;
	/**
	 * Process-wide static state. USER_HEAD is overwritten by a successful modify_head reply. The
	 * version fields drive the dialog in init, and FORCE_UPGRADE equal to "1" (case ignored)
	 * removes the cancel option.
	 */
	public static boolean IS_LOGIN = false;
	public static String USER_HEAD = "";
	public static int PHOTO_COUNT = 0;
	public static int ACCOUNT_TYPE = 1;
	public static String VERSION_CODE = "";
	public static String VERSION_URL = "";
	public static String VERSION_TIP = "";
	public static String FORCE_UPGRADE = "";
	/**
	 * A new WIFIAdmin is created on every setAPWifi call and stored here.
	 */
	WIFIAdmin wifi;
	String currentAp;
	private java.util.Timer timer;
	// periodic refresh of the current access point
	public static final int UPDATELIST = 10001;

	/**
	 * Built on the main thread as a field initializer, so setAPWifi runs there when the timer
	 * thread posts UPDATELIST. Location results reaching this handler are only logged.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATELIST:
				setAPWifi();
				break;
			case BaiduLocation.WHAT_LOCATION_OK:
				BDLocation location = (BDLocation) msg.obj;
				log.info("address=" + location.getAddrStr() + ","
						+ location.getAltitude() + "|" + location.getLongitude());
				break;
			case BaiduLocation.WHAT_LOCATION_FAILED:
				log.error("BaiduLocation.WHAT_LOCATION_FAILED");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// The engine is initialized with this activity before initView and init, whose requests
		// all go through the same engine.
		AppEngine.getInstance().init(this);
		AppEngine.getInstance().startBackgroundService();
		initView();
		init();
		PushUtils.getInstance().showDialog(this);
		// The reply to this request is handled in the get_plugin_list case and written to the
		// database by checkCache.
		AppEngine.getInstance().getProtocolSendUtil().getPluginList();
		// Refreshes the access point every 1000 ms, starting 3000 ms after creation, until
		// onDestroy cancels the timer. The timer thread only posts a message.
		TimerTask task = new TimerTask() {

			public void run() {
				handler.sendEmptyMessage(UPDATELIST);
			}
		};
		timer = new java.util.Timer();
		timer.schedule(task, 3000, 1000);
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops the timer thread from posting UPDATELIST after the activity is
		// destroyed.
		timer.cancel();
		super.onDestroy();
	}

	private void initView() {
		findViewById(R.id.llFamily).setOnClickListener(this);
		findViewById(R.id.llDevice).setOnClickListener(this);
		findViewById(R.id.llManage).setOnClickListener(this);

		ivMenu[0] = (ImageView) findViewById(R.id.ivMenu1);
		ivMenu[1] = (ImageView) findViewById(R.id.ivMenu2);
		ivMenu[2] = (ImageView) findViewById(R.id.ivMenu3);
		tvMenu[0] = (TextView) findViewById(R.id.tvMenu1);
		tvMenu[1] = (TextView) findViewById(R.id.tvMenu2);
		tvMenu[2] = (TextView) findViewById(R.id.tvMenu3);
		mFragmentList = new ArrayList<Fragment>();

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(this);
		// A limit of 3 keeps all three pages alive at once, so the fragment instances held in
		// mFragmentList stay the ones being shown.
		viewPager.setOffscreenPageLimit(3);

		Fragment ff = new FamilyFragment();
		Fragment df = new DeviceFragment();
		mDeviceFragment = (DeviceFragment) df;
		Fragment mf = new ManageFragment();
		mFragmentList.add(ff);
		mFragmentList.add(df);
		mFragmentList.add(mf);
		// The adapter serves the instances built above rather than creating new ones. That is why
		// mDeviceFragment and the casts of entry 0 refer to the fragments on screen.
		viewPager
				.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()));
		viewPager.setCurrentItem(0);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The device fragment's onPause is called directly each time the activity pauses.
		mDeviceFragment.onPause();
	}

	@Override
	protected void onResume() {
		// Refreshes whichever page was last selected. Page 0 requests news with the family
		// fragment's current message type, page 1 requests devices, and page 2 requests nothing.
		if (fragementId == 0) {
			if (mFragmentList != null && mFragmentList.get(0)!=null) {
				AppEngine
						.getInstance()
						.getProtocolSendUtil()
						.getNews(
								0,
								((FamilyFragment) mFragmentList.get(0)).getMsgType());
			}
		} else if (fragementId == 1) {
			AppEngine.getInstance().getProtocolSendUtil()
					.getFamilyDevices();
		}
		MobclickAgent.onResume(this);
		// Reads the SSID right away instead of waiting for the next timer tick.
		setAPWifi();
		super.onResume();
	}

	/**
	 * Takes two characters from the end of the SSID. If the SSID contains a quote, the last
	 * character is dropped: "\"Home_AB\"" has length 9, so substring(6, 8) gives "AB". Otherwise
	 * the last two are taken: "Home_AB" has length 7, so substring(5, 7) gives "AB". An empty
	 * SSID, or one of 3 characters or fewer, gives "123456" instead.
	 */
	private void setAPWifi() {
		wifi = new WIFIAdmin(this);
		String s = wifi.GetSSID();
		if (!TextUtils.isEmpty(s) && s.length()>3) {
			if (s.contains("\"")){
				currentAp = s.substring(s.length() - 3, s.length()-1);
			}else{
				currentAp = s.substring(s.length() - 2, s.length());
			}
		}else{
			currentAp = "123456";
		}
		if (!TextUtils.isEmpty(currentAp)){
			// The device fragment is only updated when it exists. The timer can fire any time
			// after the first 3000 ms.
			if (mDeviceFragment!=null){
				mDeviceFragment.setAPWifi(currentAp);
			}
		}

	}

	/**
	 * Sends the three initial requests, whose replies come back through onProtocolMsg. It then
	 * offers an upgrade only when VERSION_URL is set.
	 */
	private void init() {

		AppEngine.getInstance().getProtocolSendUtil().getFamilyMember();
		AppEngine.getInstance().getProtocolSendUtil().getNews(0, 8);
		AppEngine.getInstance().getProtocolSendUtil()
				.getFamilyDevices();

		if (!TextUtils.isEmpty(VERSION_URL)) {
			// The forced dialog hides the left button and cannot be cancelled, so only the update
			// button closes it. That button opens VERSION_URL before dismissing.
			if (FORCE_UPGRADE.equalsIgnoreCase("1")) {
				HAlertDialog dialog = new HAlertDialog(this);
				dialog.setMessage(VERSION_TIP);
				dialog.setTitle(getResources().getString(R.string.new_ver)
						+ VERSION_CODE);
				dialog.setLeftButtonHide();
				dialog.setRightButton(R.string.update, new OnClickListener() {

					@Override
					public void onClick(final View v) {
						Utils.openWebUrl(HomeActivity.this, VERSION_URL);
						dialog.dismiss();
					}
				});
				dialog.setCancelable(false);
				dialog.show();
			} else {
				// The optional dialog offers both cancel and update, and back can dismiss it.
				HAlertDialog dialog = new HAlertDialog(this);
				dialog.setMessage(VERSION_TIP);
				dialog.setTitle(getResources().getString(R.string.new_ver)
						+ VERSION_CODE);
				dialog.setLeftButton(R.string.cancel, new OnClickListener() {

					@Override
					public void onClick(final View v) {
						dialog.dismiss();
					}
				});
				dialog.setRightButton(R.string.update, new OnClickListener() {

					@Override
					public void onClick(final View v) {
						Utils.openWebUrl(HomeActivity.this, VERSION_URL);
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}
	}

	@Override
	public void onClick(final View v) {
		// Menu taps switch pages without animation (isScroll false), while swipes arrive through
		// onPageSelected with true. Any other id is shown as a toast.
		switch (v.getId()) {
		case R.id.llFamily:
			setCurrentView(0, false);
			break;
		case R.id.llDevice:
			setCurrentView(1, false);
			break;
		case R.id.llManage:
			setCurrentView(2, false);
			break;

		default:
			Utils.showToast(this, v.getId());
			break;
		}
	}

	/**
	 * Records the index, highlights the chosen menu entry and dims the others, then moves the
	 * pager. A tap on page 0 triggers onPageSelected, which requests news and calls this method
	 * again with the same index. ViewPager reports a selection only when the item changes, so that
	 * second call does not loop.
	 */
	private void setCurrentView(final int index, final boolean isScroll) {
		fragementId = index;
		if (index == 0) {
			ivMenu[0].setImageResource(R.drawable.family_down);
			tvMenu[0].setTextColor(getResources().getColor(
					R.color.home_menu_text_selected));

			ivMenu[1].setImageResource(R.drawable.equipment_normal);
			tvMenu[1].setTextColor(getResources().getColor(
					R.color.home_menu_text_normal));

			ivMenu[2].setImageResource(R.drawable.management_normal);
			tvMenu[2].setTextColor(getResources().getColor(
					R.color.home_menu_text_normal));
		} else if (index == 1) {
			ivMenu[0].setImageResource(R.drawable.family_normal);
			tvMenu[0].setTextColor(getResources().getColor(
					R.color.home_menu_text_normal));

			ivMenu[1].setImageResource(R.drawable.equipment_down);
			tvMenu[1].setTextColor(getResources().getColor(
					R.color.home_menu_text_selected));

			ivMenu[2].setImageResource(R.drawable.management_normal);
			tvMenu[2].setTextColor(getResources().getColor(
					R.color.home_menu_text_normal));
			// The device-page help window appears at most once, because the flag is cleared right
			// after it is shown.
			if (AppEngine.getInstance().getSetting().getIsFirstFlag5NewHelp()) {
				NewHelpWindow.show(this, 3);
				AppEngine.getInstance().getSetting().setNotFirstFlag5NewHelp();
			}
		} else if (index == 2) {
			ivMenu[0].setImageResource(R.drawable.family_normal);
			tvMenu[0].setTextColor(getResources().getColor(
					R.color.home_menu_text_normal));

			ivMenu[1].setImageResource(R.drawable.equipment_normal);
			tvMenu[1].setTextColor(getResources().getColor(
					R.color.home_menu_text_normal));

			ivMenu[2].setImageResource(R.drawable.management_down);
			tvMenu[2].setTextColor(getResources().getColor(
					R.color.home_menu_text_selected));
		}
		viewPager.setCurrentItem(index, isScroll);
	}

	@Override
	public void onPageScrolled(final int arg0, final float arg1, final int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(final int arg0) {

	}

	/**
	 * Fires for swipes and for menu taps (through setCurrentView). Selecting page 0 always
	 * refreshes news with the family fragment's current message type.
	 */
	@Override
	public void onPageSelected(final int pos) {
		if (pos == 0) {
			if (mFragmentList != null && mFragmentList.get(0)!=null) {
				AppEngine
						.getInstance()
						.getProtocolSendUtil()
						.getNews(
								0,
								((FamilyFragment) mFragmentList.get(0)).getMsgType());
			}
		}
		setCurrentView(pos, true);
	}

	/**
	 * Posts the reply to mHandler so serviceReceiveMsg runs on the main thread whichever thread
	 * calls this. The action becomes msg.what and the JSON becomes msg.obj.
	 */
	@Override
	public void onProtocolMsg(final int action, final JSONObject json) {
		mHandler.sendMessage(mHandler.obtainMessage(action, json));
	}

	/**
	 * Replaces the plugin table as a whole: all PluginModel rows are deleted first, so a null or
	 * empty list leaves the table empty. Each firmware entry gets a back reference to its plugin
	 * before that plugin is inserted.
	 */
	public void checkCache(final List<PluginModel> list) {
		PluginDBManager.getInstance(HomeActivity.this).deleteAll(
				PluginModel.class);
		if (list != null && !list.isEmpty()) {
			for (PluginModel entity : list) {
				FirmwareModel[] firmwares = entity.getNns_firmware_info();
				if (firmwares != null && firmwares.length > 0) {
					for (FirmwareModel firmwareModel : firmwares) {
						firmwareModel.setPluginModel(entity);
					}
				}
				PluginDBManager.getInstance(HomeActivity.this).insertEntity(
						entity);
			}
		} else {
			OrmLog.d("ormLog", "checkCache is null");
		}
	}

	/**
	 * Most cases compare status with PROTOCOL_OK. On failure they toast either the server's msg or
	 * a RecodeUtil text chosen by the numeric status and phone_model. After a membership change
	 * succeeds, members, news and devices are requested again. A JSONException thrown here reaches
	 * mHandler, which prints it and drops the message.
	 */
	private void serviceReceiveMsg(final Message msg) throws JSONException {
		final int action = msg.what;
		final JSONObject json = (JSONObject) msg.obj;
		switch (action) {
		case Protocol.get_news: {
			if (!json.getString("status").equals(Protocol.PROTOCOL_OK)) {
				Utils.showToast(HomeActivity.this, json.getString("msg"));
				break;
			}
			// Paging values from the reply go to the family fragment along with the parsed list.
			int totalPage = json.getInt("total_page");
			int page = json.getInt("page");
			String messageData = json.getString("data");
			if (!TextUtils.isEmpty(messageData)) {
				// The raw JSON is saved to settings before it is parsed.
				AppEngine.getInstance().getSetting().setNews(messageData);
				Gson gMessage = new Gson();
				List<FamilyMessage> list = gMessage.fromJson(messageData,
						new TypeToken<LinkedList<FamilyMessage>>() {
						}.getType());
				FamilyFragment fm = ((FamilyFragment) mFragmentList.get(0));
				if (fm != null) {
					fm.setFamilyMessageData(list, totalPage, page);
				}
			}
			break;
		}
		// The status-based toast after this block runs for success and failure alike. On success
		// it follows the action_succ toast and the three refresh requests.
		case Protocol.del_family_member:
			if (json.getString("status").equals(Protocol.PROTOCOL_OK)) {
				Utils.showToast(HomeActivity.this, R.string.action_succ);
				AppEngine.getInstance().getProtocolSendUtil().getFamilyMember();
				AppEngine.getInstance().getProtocolSendUtil().getNews(0, 8);
				AppEngine.getInstance().getProtocolSendUtil()
						.getFamilyDevices();
			}

			try {
				Utils.showToast(
						HomeActivity.this,
						RecodeUtil.getStringByCode(
								HomeActivity.this,
								Integer.parseInt(json.getString("status")),
								json.getString("phone_model")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case Protocol.get_family_member: {
			if (!json.getString("status").equals(Protocol.PROTOCOL_OK)) {
				Utils.showToast(HomeActivity.this, RecodeUtil.getStringByCode(
						HomeActivity.this,
						Integer.parseInt(json.getString("status")),
						json.getString("phone_model")));
				break;
			}

			// An empty data string skips saving, parsing and the device refresh.
			String familyData = json.getString("data");
			if (!TextUtils.isEmpty(familyData)) {
				AppEngine.getInstance().getSetting().setMember(familyData);
				Gson gFamily = new Gson();
				List<FamilyMember> list = gFamily.fromJson(familyData,
						new TypeToken<LinkedList<FamilyMember>>() {
						}.getType());
				FamilyFragment fm = ((FamilyFragment) mFragmentList.get(0));
				if (fm != null) {
					fm.setFamilyMemberData(list);
				}

				// After members change, devices are requested again. The device page reloads its
				// cache only once it is attached, since isAdded is false before that.
				AppEngine.getInstance().getProtocolSendUtil()
						.getFamilyDevices();
				if (mDeviceFragment != null && mDeviceFragment.isAdded()) {
					mDeviceFragment.loadCache();
				}
			}

			break;
		}
		case Protocol.add_family_device:
			if (json.getString("status").equals(Protocol.PROTOCOL_OK)) {
				AppEngine.getInstance().getProtocolSendUtil()
						.getFamilyDevices();
				Utils.showToast(HomeActivity.this, R.string.home_add_device_succ);
			}
			break;
		case Protocol.modify_nickname:
			if (!json.getString("status").equals(Protocol.PROTOCOL_OK)) {
				Utils.showToast(HomeActivity.this, RecodeUtil.getStringByCode(
						HomeActivity.this,
						Integer.parseInt(json.getString("status")),
						json.getString("phone_model")));
				break;
			}
			Utils.showToast(getApplicationContext(), R.string.fm_nickname_succ);
			AppEngine.getInstance().getProtocolSendUtil().getFamilyMember();
			AppEngine.getInstance().getProtocolSendUtil().getNews(0, 8);
			// let an open FamilyActivity know the nickname was changed
			JSONObject jo = new JSONObject();
			jo.put("status", 111);
			FamilyActivity fa = ((FamilyActivity) D5ActivityManager
					.getInstance().getActivity(FamilyActivity.class.getName()));
			if (fa != null) {
				fa.onProtocolMsg(Protocol.msg_update_family, jo);
			}
			break;
		case Protocol.sure_add_member:
			if (!json.getString("status").equals(Protocol.PROTOCOL_OK)) {
				Utils.showToast(
						HomeActivity.this,
						RecodeUtil.getStringByCode(
								HomeActivity.this,
								Integer.parseInt(json.getString("status")),
								json.getString("phone_model")));
				break;
			}
			Utils.showToast(HomeActivity.this, R.string.action_succ);
			AppEngine.getInstance().getProtocolSendUtil().getFamilyMember();
			AppEngine.getInstance().getProtocolSendUtil().getNews(0, 8);
			AppEngine.getInstance().getProtocolSendUtil()
					.getFamilyDevices();
			break;
		case Protocol.disband_family:
			if (!json.getString("status").equals(Protocol.PROTOCOL_OK)) {
				Utils.showToast(HomeActivity.this, RecodeUtil.getStringByCode(HomeActivity.this, Integer.parseInt(json.getString("status")),json.getString("phone_model")));
				break;
			}
			Utils.showToast(HomeActivity.this, R.string.action_succ);
			AppEngine.getInstance().getProtocolSendUtil().getFamilyMember();
			AppEngine.getInstance().getProtocolSendUtil().getNews(0, 8);
			AppEngine.getInstance().getProtocolSendUtil()
					.getFamilyDevices();
			break;
		case Protocol.quit_family:
			if (!json.getString("status").equals(Protocol.PROTOCOL_OK)) {
				Utils.showToast(HomeActivity.this, RecodeUtil.getStringByCode(HomeActivity.this, Integer.parseInt(json.getString("status")),json.getString("phone_model")));
				break;
			}
			Utils.showToast(HomeActivity.this, R.string.action_succ);
			AppEngine.getInstance().getProtocolSendUtil().getFamilyMember();
			AppEngine.getInstance().getProtocolSendUtil().getNews(0, 8);
			AppEngine.getInstance().getProtocolSendUtil()
					.getFamilyDevices();
			break;
		// Unlike the other cases, a failure here shows the server's msg, and a success shows the
		// RecodeUtil text for the status.
		case Protocol.transfer_family:
			try {
				if (!json.getString("status").equals(Protocol.PROTOCOL_OK)) {
					Utils.showToast(HomeActivity.this, json.getString("msg"));
					break;
				}
				Utils.showToast(HomeActivity.this, RecodeUtil.getStringByCode(HomeActivity.this, Integer.parseInt(json.getString("status")),json.getString("phone_model")));

				AppEngine.getInstance().getProtocolSendUtil().getFamilyMember();
				AppEngine.getInstance().getProtocolSendUtil().getNews(0, 8);
				AppEngine.getInstance().getProtocolSendUtil().getFamilyDevices();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case Protocol.modify_head: {
			if (!json.getString("status").equals(Protocol.PROTOCOL_OK)) {
				Utils.showToast(HomeActivity.this, RecodeUtil.getStringByCode(
						HomeActivity.this,
						Integer.parseInt(json.getString("status")),
						json.getString("phone_model")));
				break;
			}
			Utils.showToast(HomeActivity.this, R.string.my_center_head_succ);
			// The new filename is stored in the static USER_HEAD before the family fragment is
			// told to update. News is then requested again.
			USER_HEAD = json.getString("filename");
			FamilyFragment fm = ((FamilyFragment) mFragmentList.get(0));
			if (fm != null) {
				fm.updateHead();
			}
			
			AppEngine.getInstance().getProtocolSendUtil().getNews(0, 8);
			break;
		}
		case Protocol.get_plugin_list:
			try {
				if (json.getString("status").equals(Protocol.PROTOCOL_OK)) {
					// The whole reply JSON is passed to json2List, not only its data field.
					List<PluginModel> list = GsonUtils.getInstance().json2List(
							json.toString(), PluginModel.class);
					checkCache(list);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case Protocol.get_family_devices:
			if (!json.getString("status").equals(Protocol.PROTOCOL_OK)) {
				Utils.showToast(HomeActivity.this, RecodeUtil.getStringByCode(
						HomeActivity.this,
						Integer.parseInt(json.getString("status")),
						json.getString("phone_model")));
				break;
			}
			String deviceData = json.getString("data");
			// The device JSON is saved to settings even when it is empty. The device page is then
			// reloaded through loadCache if attached.
			AppEngine.getInstance().getSetting().setNetDevice(deviceData);
			if (mDeviceFragment != null && mDeviceFragment.isAdded()) {
				mDeviceFragment.loadCache();
			}

			break;
		// Replies with action 400 are forwarded unchanged to the device fragment.
		case 400:
			mDeviceFragment.onProtocolMsg(action, json);
			break;

		case Protocol.device_flush_list:
			mDeviceFragment.flushDevice();
			break;
		case Protocol.device_set_pass:
			// The numeric result is shown as a toast.
			Utils.showToast(getApplicationContext(), String.valueOf(json.getInt("result")));
			log.equals("device_set_pass==>" + json.getInt("result"));
			break;
		}

	}

	/**
	 * True when the last page selected through setCurrentView is the device page, index 1.
	 */
	public boolean isDeviceFragment() {
		return fragementId == 1;
	}

	/**
	 * Two back presses within MAX_DOUBLE_BACK_TIME exit. For example, a press at 10000 ms stores
	 * the time and shows the tip, and a second press at 11500 ms gives a delta of 1500, so the
	 * activity finishes. A second press at 12500 ms gives 2500 instead, so it counts as a new
	 * first press. Auto-repeats from a held key are consumed without effect, and a delta of 0 or
	 * less also restarts the count.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean is = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() <= 0) {
				long now = System.currentTimeMillis();
				long delta = now - mPressedBackTime;
				if (mPressedBackTime <= 0 || delta <= 0
						|| delta > MAX_DOUBLE_BACK_TIME) {
					mPressedBackTime = now;
					Toast.makeText(getApplicationContext(),
							R.string.back_exit_tip, Toast.LENGTH_SHORT).show();
				} else {
					finish();
				}
				is = true;
			}
		} else {
			is = super.onKeyDown(keyCode, event);
		}
		return is;
	}

	/**
	 * Serves the fragments in mFragmentList by position, and the page count follows the list size,
	 * which is three.
	 */
	private class FragmentPagerAdapter extends FragmentStatePagerAdapter {
		public FragmentPagerAdapter(final FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(final int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

	}

	/**
	 * Acts only on RESULT_OK with non-null data and request code RESULT_LOAD_IMAGE. The picked
	 * image URI is resolved to a file path and passed to the family fragment, and an empty or null
	 * path is ignored.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && null != data) {
			if (requestCode == RESULT_LOAD_IMAGE) {
				Uri selectedImage = data.getData();
				String picturePath = getRealFilePath(this, selectedImage);
				if (!TextUtils.isEmpty(picturePath)) {
					FamilyFragment f = (FamilyFragment) mFragmentList.get(0);
					f.toModifyHead(picturePath);
				}
			}
		}
	}

	/**
	 * A URI with no scheme or a file scheme returns its path directly. A content URI is queried
	 * for the image DATA column of its first row, and the cursor is closed once it was obtained. A
	 * null URI, another scheme, an empty cursor or a missing column all return null.
	 */
	public static String getRealFilePath(final Context context, final Uri uri) {
		String des = null;
		if (uri != null) {
			String scheme = uri.getScheme();
			if (scheme == null) {
				des = uri.getPath();
			} else if ("file".equals(scheme)) {
				des = uri.getPath();
			} else if ("content".equals(scheme)) {
				Cursor cursor = context.getContentResolver().query(
						uri,
						new String[] { MediaStore.Images.ImageColumns.DATA },
						null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						int idx = cursor
								.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
						if (idx > -1) {
							des = cursor.getString(idx);
						}
					}
					cursor.close();
				}
			}
		}
		return des;
	}

	public class OnAddressList {
		public void onSelect() {
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(final Message msg) {
			try {
				serviceReceiveMsg(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};
}
