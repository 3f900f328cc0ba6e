/*
 * Lets a user type and confirm a new password, checks it locally, sends it through the protocol
 * sender and handles the server's reply. Replies enter through onProtocolMsg and are passed to
 * mHandler, which acts only on modify_pwd. On success it clears the stored phone number and opens
 * the code-login screen. It then finishes this screen and any open home and system-settings
 * screens.
 */
package com.pd.jlm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pd.jlm.R;
import com.pd.jlm.common.Utils;
import com.pd.jlm.engine.AppEngine;
import com.pd.jlm.manager.D5ActivityManager;
import com.pd.jlm.protocol.Protocol;
import com.pd.jlm.util.RecodeUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class SetPassActivity extends BaseActivity {
	private EditText etPass1, etPass2;
	private TextView pass1, pass2;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				int action = msg.what;
				// The reply object travels in msg.obj; a non-JSON object here throws and is caught
				// below.
				JSONObject json = (JSONObject) msg.obj;
				switch (action) {
				case Protocol.modify_pwd: {
					// A status other than PROTOCOL_OK is turned into a message by RecodeUtil from
					// the numeric status and the reply's phone_model field. A non-numeric status
					// or missing key throws and ends in the catch, which only logs.
					if (!json.getString("status").equals(Protocol.PROTOCOL_OK)) {
						Utils.showToast(
								SetPassActivity.this,
								RecodeUtil.getStringByCode(SetPassActivity.this,
										Integer.parseInt(json
												.getString("status")),json.getString("phone_model")));
						return;
					}
					Utils.showToast(SetPassActivity.this,
							getResources().getString(R.string.set_pass_succ));
					AppEngine.getInstance().getSetting().setPhoneNum("");
					SetPassActivity.this.startActivity(new Intent(
							SetPassActivity.this, LoginByCodeActivity.class));
					SetPassActivity.this.finish();
					// Home and settings screens are looked up through D5ActivityManager and
					// finished so back navigation cannot return to them after the change; either
					// may not be open, hence the null checks.
					HomeActivity ha4 = (HomeActivity) D5ActivityManager
							.getInstance().getActivity(
									HomeActivity.class.getName());
					if (ha4 != null) {
						ha4.finish();
					}
					SysSetActivity sa4 = (SysSetActivity) D5ActivityManager
							.getInstance().getActivity(
									SysSetActivity.class.getName());
					if (sa4 != null) {
						sa4.finish();
					}
				}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Utils.debug(e.getMessage());
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_set_pass);
		super.onCreate(savedInstanceState);
		initView();
		init();
	}

	private void initView() {
		etPass1 = (EditText) findViewById(R.id.etPass1);
		etPass2 = (EditText) findViewById(R.id.etPass2);
		pass1 = (TextView) findViewById(R.id.tv_mima1);
		pass2 = (TextView) findViewById(R.id.tv_mima2);
		// The red asterisk, rendered through Html.fromHtml, marks both fields as required.
		pass1.setText(Html.fromHtml("<font color=red>* </font>"
				+ getResources().getString(R.string.set_pass_new)));
		pass2.setText(Html.fromHtml("<font color=red>* </font>"
				+ getResources().getString(R.string.set_pass_agin)));
	}

	private void init() {
		setTitleBarText(getString(R.string.set_setpwd));
	}

	public void onItemClick(View v) {
		switch (v.getId()) {
		case R.id.btnSetPass: {
			String pass1 = etPass1.getText().toString();
			String pass2 = etPass2.getText().toString();
			// Checks run in order: either field empty, first value under 6 characters, then
			// mismatch. For example, "abc12" twice fails the length check before equality is
			// tested. Only when all pass is the request sent, with both values.
			if (TextUtils.isEmpty(pass1) || TextUtils.isEmpty(pass2)) {
				Utils.showToast(this, getString(R.string.set_pass_null_tip));
			} else if (pass1.length() < 6) {
				Utils.showToast(this, getString(R.string.set_pass_6_tip));
			} else if (!pass1.equals(pass2)) {
				Utils.showToast(this, getString(R.string.set_pass_2_tip));
			} else {
				AppEngine.getInstance().getProtocolSendUtil()
						.setPass(pass1, pass2);
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onProtocolMsg(int action, JSONObject json) {
		// Wraps the action code and reply in a Message so handleMessage processes it on the
		// handler's thread rather than the caller's.
		mHandler.sendMessage(mHandler.obtainMessage(action, json));
	}
}
