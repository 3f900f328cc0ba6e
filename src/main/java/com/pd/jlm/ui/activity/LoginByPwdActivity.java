/*
 * Signs a user in with a phone number and password. Once checkData passes, the login button calls
 * autoLogin directly; the server's reply comes back through onProtocolMsg, is posted to mHandler
 * and handled as Protocol.registry_key, which on success stores the account data and opens
 * HomeActivity. SMSSDK is initialised and its CountryPage is used to pick the country, but no SMS
 * event handler is registered here. currentCountry and mPhone are shared by onResume, the click
 * paths and the reply handler.
 */
package com.pd.jlm.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.SMSSDK;
import cn.smssdk.gui.CountryPage;

import com.pd.jlm.R;
import com.pd.jlm.common.Utils;
import com.pd.jlm.engine.AppEngine;
import com.pd.jlm.protocol.Protocol;
import com.pd.jlm.util.CountriesUtils;
import com.pd.jlm.util.RecodeUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginByPwdActivity extends BaseActivity {
	private TextView tvZone;
	private Button btnCountries;
	private EditText etPhoneNum;
	private EditText etPwd;
	private TextView tvTip;
	private Button btnLoginPwd;
	
	/**
	 * Entries used here: [0] is the label on btnCountries, [1] the dialing code, [2] the id given
	 * to CountryPage, and [4] a regex the whole phone number must match.
	 */
	private String[] currentCountry; // 当前国家信息
	/**
	 * Static, so it is shared by every instance of this activity; onDestroy sets it back to null.
	 */
	public static HashMap<String, String> countryRules;
	/**
	 * Refreshed from the input by checkData and before switching to code login.
	 */
	private String mPhone;   // 注册手机号
	/**
	 * Language tag sent with autoLogin.
	 */
	private String language ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login_bypwd);
		super.onCreate(savedInstanceState);
		initView();
		initSMSSDK();
		initData();
	}
	
	private void initView(){
		this.tvZone = (TextView) findViewById(R.id.tvZone);
		this.btnCountries = (Button) findViewById(R.id.btnCountries);
		this.etPhoneNum = (EditText) findViewById(R.id.etPhoneNum);
		this.etPwd = (EditText) findViewById(R.id.etPwd);
		this.tvTip = (TextView) findViewById(R.id.tvTip);
		
		this.btnLoginPwd = (Button) findViewById(R.id.btnLoginPwd);
	}
	
	private void initData(){
		currentCountry = getIntent().getStringArrayExtra("currentCountry");
		mPhone = getIntent().getStringExtra("mPhone");
		countryRules = CountriesUtils.getCountryRules(this);
	}
	
	/**
	 * 初始换短信SDK功能
	 */
	private void initSMSSDK(){
		// 获取语言
		final android.content.res.Configuration resConf = getBaseContext().getResources().getConfiguration();
		// Setting 1 forces Chinese and 2 forces English; any other value follows the default
		// locale, and keeps the current value when that locale is neither.
		if(AppEngine.getInstance().getSetting().getLanguage()==1){
			language = "zh";
		}else if(AppEngine.getInstance().getSetting().getLanguage()==2){
			language = "en";
		}else{
			language =   resConf.locale.getDefault().getLanguage().endsWith("zh") ? "zh" : 
				 resConf.locale.getDefault().getLanguage().endsWith("en") ? "en" : language;
		}
		// 初始化短信SDK
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The device's current country is used only when the Intent supplied none.
		if (currentCountry == null || currentCountry.length <= 0) {
			currentCountry = CountriesUtils.getCurrentCountry(this);
		}
		this.tvZone.setText("+" + currentCountry[1]);
		this.btnCountries.setText(currentCountry[0]);
		this.etPhoneNum.setText(TextUtils.isEmpty(mPhone)?"":mPhone);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		currentCountry = null;
		countryRules = null;
	}
	
	public void setCurrentCountry(String[] currentCountry) {
		this.currentCountry = currentCountry;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case Protocol.registry_key:  // 登录返回信息
					JSONObject ret = (JSONObject)msg.obj;
					removeLoadingdialog();
					// Cleared first so that any non-success reply leaves the user marked as logged
					// out.
					HomeActivity.IS_LOGIN = false;
					if(ret.getString("status").equals(Protocol.PROTOCOL_OK)){
						Utils.showToast(LoginByPwdActivity.this, R.string.login_succ);
						HomeActivity.IS_LOGIN = true;
						
						// Every key read below must be present; a missing one throws JSONException
						// and ends in the catch, which only logs it.
						HomeActivity.USER_HEAD = ret.getString("user_head");
						String user_id = ret.getString("user_id");
						String is_callback = ret.getString("is_callback");
						String is_trace = ret.getString("is_trace");
						String is_trajectory = ret.getString("is_trajectory");
						String author_code = ret.getString("author_code");
						HomeActivity.ACCOUNT_TYPE = ret.getInt("type");
						HomeActivity.VERSION_CODE = ret.getString("version_num");
						HomeActivity.VERSION_URL = ret.getString("version_url");
						HomeActivity.VERSION_TIP = ret.getString("version_content");
						HomeActivity.FORCE_UPGRADE = ret.getString("force_upgrade");
						AppEngine.getInstance().getSetting().setCallback(is_callback);
						AppEngine.getInstance().getSetting().setAppuse(is_trace);
						AppEngine.getInstance().getSetting().setTrackrecord(is_trajectory);
						// Trace and track status are switched on whenever the server sent a
						// non-empty flag, whatever its value.
						AppEngine.getInstance().getSetting().setTraceStatus(is_trace.isEmpty()?false:true);
						AppEngine.getInstance().getSetting().setTrackStatus(is_trajectory.isEmpty()?false:true);
						// An empty user id or author code in the reply keeps the value already
						// stored.
						if(!TextUtils.isEmpty(user_id))
							AppEngine.getInstance().getSetting().setUserId(user_id);
						if(!TextUtils.isEmpty(author_code))
							AppEngine.getInstance().getSetting().setAuthorCode(author_code);
						AppEngine.getInstance().getSetting().setPhoneNum("+" + currentCountry[1] + "-" + mPhone);
						gotoHomeActivity();
					}else if (ret.getString("status").equals("1049")){
						Utils.showToast(LoginByPwdActivity.this, RecodeUtil.getStringByCode(LoginByPwdActivity.this, Integer.parseInt(ret.getString("status")),""));
						btnLoginPwd.setEnabled(true);
						tvTip.setText("");
					}else if (ret.getString("status").equals("1048")){
						Utils.showToast(LoginByPwdActivity.this, RecodeUtil.getStringByCode(LoginByPwdActivity.this, Integer.parseInt(ret.getString("status")),""));
						btnLoginPwd.setEnabled(true);
						tvTip.setText("");
					} else{
						Utils.showToast(LoginByPwdActivity.this, RecodeUtil.getStringByCode(LoginByPwdActivity.this, Integer.parseInt(ret.getString("status")),ret.getString("phone_model")));
						btnLoginPwd.setEnabled(true);
						tvTip.setText("");
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Utils.debug(e.toString());
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnCountries:// 国家列表界面
			// Opens the SDK's country chooser preselected to the current country, using the rules
			// loaded in initData.
			CountryPage page = new CountryPage();
			page.setCountryId(currentCountry[2]);
			page.setCountryRuls(countryRules);
			page.show(LoginByPwdActivity.this, null);
			break;
		case R.id.btnLoginCode:// 验证码登录
			// Switches to code login, carrying the country and the trimmed phone, and finishes
			// this screen so only one login screen stays open.
			Intent intent = new Intent(LoginByPwdActivity.this, LoginByCodeActivity.class);
			intent.putExtra("currentCountry", currentCountry);
			mPhone = etPhoneNum.getText().toString().trim();
			intent.putExtra("mPhone", mPhone);
			startActivity(intent);
			finish();
			break;
		case R.id.btnLoginPwd:// 密码登录
			if(checkData()){
				// Sends "+<dial code>-<phone>" with the password as typed (not trimmed) and an
				// empty third argument; the reply arrives through onProtocolMsg.
				AppEngine.getInstance().getProtocolSendUtil().autoLogin("+"+currentCountry[1]+"-"+mPhone, 
						etPwd.getText().toString(), "", language);
				// Login stays disabled until a failure reply re-enables it.
				btnLoginPwd.setEnabled(false);
				tvTip.setText(R.string.login_doing);
				tvTip.setTextColor(getResources().getColorStateList(android.R.color.darker_gray));
			}
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	
	/**
	 * 校验输入框数据有效性
	 */
	private boolean checkData(){
		// Checks in order: phone not empty, phone matching currentCountry[4] as a whole, then
		// password not empty; the first failure is shown in red in tvTip and false is returned.
		boolean bl = false;
		mPhone = etPhoneNum.getText().toString().trim();
		if(TextUtils.isEmpty(mPhone)){
			tvTip.setText(R.string.login_phone_null);
			tvTip.setTextColor(Color.RED);
		}else if(!mPhone.matches(currentCountry[4])){
			tvTip.setText(R.string.reg_phone_null);
			tvTip.setTextColor(Color.RED);
		}else if(TextUtils.isEmpty(etPwd.getText().toString())){
			tvTip.setText(R.string.login_pass_null);
			tvTip.setTextColor(Color.RED);
		}else{
			bl = true;
		}
		
		return bl;
	}

	@Override
	public void onProtocolMsg(int action, JSONObject jo) {
		// Forwards every server reply to mHandler with the action as message code.
		mHandler.sendMessage(mHandler.obtainMessage(action, jo));
	}

	/**
	 * 跳转到首页
	 */
	private void gotoHomeActivity(){
		Intent i = new Intent(this, HomeActivity.class);
		// CLEAR_TOP removes activities stacked above an existing HomeActivity, and finish removes
		// this screen as well.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		AppEngine.getInstance().getProtocolSendUtil().updatePushId();
		finish();
	}
}
