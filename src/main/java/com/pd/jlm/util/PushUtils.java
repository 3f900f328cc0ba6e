/*
 * Shows push payloads as system-alert dialogs. A JSON payload, which by default is the one held in
 * D5HomeApplication.PUSH_JSON, is routed by its "action" field. Action "1" opens a join request
 * with cancel and OK buttons that send a reply through AppEngine's protocol sender. Action "5"
 * opens a notice with only an OK button. Once a non-empty payload is routed, the shared PUSH_JSON
 * is cleared, so a later no-argument call finds nothing to show.
 */
package com.pd.jlm.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.pd.jlm.D5HomeApplication;
import com.pd.jlm.R;
import com.pd.jlm.engine.AppEngine;
import com.pd.jlm.ui.widget.HAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUtils {

	private static final PushUtils mInstance = new PushUtils();

	public static PushUtils getInstance() {
		return mInstance;
	}

	public void showDialog(Context context) {
		JSONObject json = D5HomeApplication.PUSH_JSON;
		showDialog(context, json);
	}

	public void showDialog(Context context, JSONObject json) {
		try {
			if (json != null && !TextUtils.isEmpty(json.toString())) {
				final String action = json.getString("action");
				if (action.equals("1")) {// 申请加入群组
					showSureAddMemberDialog(context, json);
				} else if (action.equals("5")) {// 收到被确认加群消息提醒
					showTipDialog(context, json);
				}
				// This is cleared for every action value, including unhandled ones. A missing
				// "action" key throws before this line and leaves the payload in place.
				D5HomeApplication.PUSH_JSON = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showSureAddMemberDialog(Context context, JSONObject json) {
		try {
			// The "message" field carries a numeric result code, which RecodeUtil turns into text
			// with no format argument. A non-numeric value makes parseInt throw
			// NumberFormatException, which is not caught here.
			int recode = Integer.parseInt(json.getString("message"));
			String dialogMsg = RecodeUtil.getStringByCode(context, recode, "");
			final String phone = json.getString("phone");
			final HAlertDialog dialog = new HAlertDialog(context);
			// The system-alert window type puts the dialog above other windows. This needs the
			// system alert window permission.
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.setMessage("[" + phone + "]" + dialogMsg);
			dialog.setLeftButton(R.string.cancel, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cancel replies with "1" and OK replies with "0" for the same phone, and each
					// button then dismisses the dialog.
					AppEngine.getInstance().getProtocolSendUtil().sureAddMember(phone, "1");
					dialog.dismiss();
				}
			});

			dialog.setRightButton(R.string.ok, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppEngine.getInstance().getProtocolSendUtil().sureAddMember(phone, "0");
					dialog.dismiss();
				}
			});
			dialog.show();

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	private void showTipDialog(Context context, JSONObject json) {
		try {
			String dialogMsg = json.getString("message");
			String nickname = json.getString("nickname");
			final HAlertDialog dialog = new HAlertDialog(context);
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.setMessage("[" + nickname + "]" + dialogMsg);
			dialog.setRightButton(R.string.ok, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

}
