/*
 * Lets the user set and confirm a new password for one device's access point, where the device is
 * named by the "ssid", "mac" and "name" intent extras. A valid click builds a set-password frame
 * and hands it to ProtocolManager. Replies come back through the bus-subscribed entity method. A
 * non-error reply from this device's mac saves the device to the cached AP list, joins its Wi-Fi
 * with the new password, and after a wait returns RESULT_OK with "isPwd". The reply path changes
 * the UI only by sending messages to myHandler, and isBtn marks that a send is still pending.
 */
package com.pd.plugin.jlm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pd.R;
import com.pd.engine.AppEngine;
import com.pd.plugin.jlm.entity.Cmd;
import com.pd.plugin.jlm.entity.DeviceScanResult;
import com.pd.plugin.jlm.network.ProtocolManager;
import com.pd.plugin.jlm.network.TcpKeyObject;
import com.pd.plugin.jlm.protocol.CmdSetPwdEntity;
import com.pd.plugin.jlm.protocol.ProtocolEntity;
import com.pd.util.GsonUtils;
import com.pd.cowoutletplugin.util.StringUtils;
import com.pd.cowoutletplugin.util.ToastUtils;
import com.pd.util.WIFIAdmin;
import com.pd.widget.ModifyNameAlertDialog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ApSetPwdActivity extends BaseActivity implements View.OnClickListener{
	private ImageView ivBack;
	private EditText etPwd,etPwd1;
	private TextView tvName;
	private Button btnGo;
	private String ssid,mac,name;
	private String deviceIp;
	private WIFIAdmin wifi;
	private String pwd;
	private Handler myHandler;
	private static final int WHAT_TOAST=100;//提示
	private static final int WHAT_TOAST_SHOW=101;
	private static final int WHAT_TOAST_SUCCESS=102;//添加成功
	/**
	 * True from a valid send click until WHAT_TOAST_SHOW is handled, so the timeout tip only
	 * appears while a send is pending.
	 */
	private boolean isBtn=false;
	private LinearLayout addtip;
	private TextView errorTip3;
	@Override
	public int getLayoutResId() {
		return R.layout.activity_device_setpwd;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ssid = getIntent().getStringExtra("ssid");
		mac = getIntent().getStringExtra("mac");
		name = getIntent().getStringExtra("name");
		ivBack = (ImageView)findViewById(R.id.ivBack);
		etPwd = (EditText)findViewById(R.id.etPwd);
		etPwd1 = (EditText)findViewById(R.id.etPwd1);
		tvName = (TextView)findViewById(R.id.tvName);
		tvName.setText(name);
		btnGo = (Button)findViewById(R.id.btnGo);
		addtip = (LinearLayout) findViewById(R.id.addtip);
		errorTip3 = (TextView) findViewById(R.id.error_tip3);
		ivBack.setOnClickListener(this);
		btnGo.setOnClickListener(this);
		tvName.setOnClickListener(this);
		// Created in onCreate with no looper given, so it binds to the main thread and
		// handleMessage runs there whatever thread posts to it.
		myHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case WHAT_TOAST:
					if(isBtn){
						addtip.setVisibility(View.VISIBLE);
						// Reads the name shown at that moment, so a rename made after sending
						// appears in the tip.
						errorTip3.setText(getResources().getString(R.string.jgm_setpsd_tip3)+tvName.getText().toString()+getResources().getString(R.string.jgm_setpsd_tip4));
						missBar();
					}
					break;
				case WHAT_TOAST_SHOW:
					isBtn=false;
					showBar();
					break;
				case WHAT_TOAST_SUCCESS:
					ToastUtils.showText(ApSetPwdActivity.this, (String) msg.obj);
					break;
				}
			}
		} ;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.btnGo:
			pwd=etPwd.getText().toString();
			String pwd1=etPwd1.getText().toString();
			// The length is counted in bytes, not characters; under Android's default UTF-8, four
			// three-byte characters give 12 bytes and pass the 8 to 32 range.
			if(pwd.getBytes().length<8||pwd.getBytes().length>32){
				ToastUtils.showText(ApSetPwdActivity.this, getResources().getString(R.string.jgm_pwd_length_error));
			}else{
				// Both a length mismatch and a content mismatch end in the same jgm_pwd_same_error
				// toast.
				if(pwd1.length()!=pwd.length()){
					ToastUtils.showText(ApSetPwdActivity.this, getResources().getString(R.string.jgm_pwd_same_error));
				}else{
					if(pwd.equals(pwd1)){
						showBar();
						changePwd(pwd);
						isBtn=true;
						// The button stays unclickable until a set_ap_password reply arrives in
						// entity.
						btnGo.setClickable(false);
					}
					else
						ToastUtils.showText(ApSetPwdActivity.this, getResources().getString(R.string.jgm_pwd_same_error));
				}
			}
			break;
		case R.id.tvName:
			final ModifyNameAlertDialog emDialog=new ModifyNameAlertDialog(ApSetPwdActivity.this);
			emDialog.setMessage(R.string.device_rename);
			emDialog.setRightButton(R.string.ok, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					emDialog.dismiss();
					String nickName=emDialog.getNickName();
					// An empty nickname keeps the old name; the name kept here becomes the saved
					// nickname in setApDeviceCache.
					if(!nickName.isEmpty()){
						name=nickName;
						tvName.setText(name);
						ToastUtils.showText(ApSetPwdActivity.this, getResources().getString(R.string.modify_succ));
					}
				}
			});
			emDialog.show();
			break;
		}
	}

	private void changePwd(String pwd) {
		CmdSetPwdEntity csp=new CmdSetPwdEntity();
		csp.setPassword(pwd);
		wifi = new WIFIAdmin(ApSetPwdActivity.this);
		deviceIp=wifi.getIP();
		ProtocolEntity eoff=new ProtocolEntity();
		// Sn, version, type and flag are fixed values; the source mac is the phone number from
		// AppEngine and the destination is the device mac.
		eoff.setSn((byte)(0x01));
		eoff.setVersion((byte)(0x05));
		eoff.setType((byte)(0xff));
		eoff.setCmd(Cmd.set_ap_password);
		eoff.setFlag((byte)(0x01));
		eoff.setSrcMac(AppEngine.getInstance().getPhoneNum());
		eoff.setDestMac(mac);
		eoff.setBody(csp.getBytes());
		eoff.setCheckCode(ProtocolEntity.CHECKCODE);
		// The checksum is computed from getBytes() after the body and check code are set, so it
		// must stay after them.
		eoff.setChecksum(ProtocolEntity.countCheckSum(eoff.getBytes()));
		eoff.setDeviceIp(deviceIp);
		doHandle(eoff);
	}

	public void doHandle(ProtocolEntity entity) {
		TcpKeyObject keyObject=new TcpKeyObject();
		// Product id 12, an empty server IP and port 8997 pick the connection that autoMessage
		// uses.
		keyObject.productId=12;
		keyObject.serverIp="";
		keyObject.port=8997;
		ProtocolManager.getInstance().autoMessage(entity, keyObject,true);
	}
	@Subscribe
	public void entity(ProtocolEntity entity) {
		if (entity.getCmd() == Cmd.set_ap_password.num()) {
			// Re-enabled for any set_ap_password reply, whatever its source mac or error flag.
			btnGo.setClickable(true);
			
		}
		Log.i("asdasdasdasdasd",StringUtils.formatMac(entity.getSrcMac())+"---------"+mac);
		// MACs are compared case-insensitively after formatting the source MAC.
		// A reply from another device or with the error flag never saves the device; it shows the
		// timeout tip only while isBtn is set.
		if (!StringUtils.formatMac(entity.getSrcMac()).equalsIgnoreCase(mac)) {
			if (isBtn) {
				myHandler.obtainMessage(WHAT_TOAST,getString(R.string.con_timeout)).sendToTarget();;
			}
		}else{
			byte cmd = entity.getCmd();
			boolean error =  entity.getFlagIsError();
			if(error){//如果超时
				if (isBtn) {
					myHandler.obtainMessage(WHAT_TOAST,getString(R.string.con_timeout)).sendToTarget();;
				}
				return;
			}
			if (cmd == Cmd.set_ap_password.num()) {
				// Only a non-error set_ap_password reply from this device's mac saves it and
				// starts the connection.
				setApDeviceCache(ssid, mac);
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Keeps every cached entry, then appends this device. An existing entry with the same mac is
	 * not replaced, so it appears twice.
	 */
	private void setApDeviceCache(String ssid, String mac) {
		ArrayList<DeviceScanResult> tempList = new ArrayList<DeviceScanResult>();
		String apDevice = AppEngine.getInstance().getSetting().getApDevice();
		Gson gAp = new Gson();
		List<DeviceScanResult> apList = gAp.fromJson(apDevice, new TypeToken<LinkedList<DeviceScanResult>>() {}.getType());
		if (apList != null && apList.size() > 0) {// 现在内容里面有集合
			// Entries of other products and models are kept too, so their saved data stays.
			for (DeviceScanResult device : apList) {
				tempList.add(device);
			}
		}
		DeviceScanResult da = new DeviceScanResult();
		// The new entry always has model type 1, product id 4 and locked true; its password is the
		// pwd field from the last valid click.
		da.setModelType(1);
		da.setNickName(name);
		da.setSsid(ssid);
		da.setMac(mac);
		da.setBssid(mac);
		da.setProductId(4);
		da.setLocked(true);
		da.setPassword(pwd);
		tempList.add(da);
		String data = GsonUtils.getInstance().object2JsonString(tempList);
		AppEngine.getInstance().getSetting().setApDevice(data);
		
		/*就去连接wifi*/
		WIFIAdmin wifi = new WIFIAdmin(ApSetPwdActivity.this);
		// Always connects as WPA, whatever cipher the access point uses.
		wifi.connect(ssid, pwd, WIFIAdmin.WifiCipherType.WIFICIPHER_WPA);
		// Clears isBtn and shows the bar, so later replies from other devices no longer show the
		// timeout tip.
		myHandler.obtainMessage(WHAT_TOAST_SHOW).sendToTarget();
		try {
			// Blocks the calling thread for 10 seconds before setting the result; if interrupted,
			// no result is set, the activity stays open, and only the bar is dismissed.
			Thread.sleep(10000);
			Intent intent=new Intent();
			intent.putExtra("isPwd", true);
			setResult(RESULT_OK,intent );
			myHandler.obtainMessage(WHAT_TOAST_SUCCESS, getString(R.string.home_add_device_succ)).sendToTarget();
			finish();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally{
			missBar();
		}
	}
}
