/*
 * Lets the user add a family member by phone number: typed after a country zone, picked from the
 * contacts, or read from a scanned QR code. It also shows the user's own number as a QR code for
 * others to scan. Typed and picked numbers are checked against the user's own number and the
 * locally saved member list before a request goes out through the protocol sender, while scanned
 * codes use a separate QR request. Replies reach onProtocolMsg and are handed to mHandler, which
 * shows a toast and closes the screen on success. The country array loaded in onCreate supplies
 * the zone shown in onResume and the pattern the add check uses.
 */
package com.pd.jlm.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.smssdk.SMSSDK;
import cn.smssdk.gui.CountryPage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.pd.cowoutletplugin.util.ToastUtils;
import com.pd.jlm.R;
import com.pd.jlm.common.Utils;
import com.pd.jlm.engine.AppEngine;
import com.pd.jlm.entity.FamilyMember;
import com.pd.jlm.protocol.Protocol;
import com.pd.jlm.ui.widget.NewHelpWindow;
import com.pd.jlm.util.CountriesUtils;
import com.pd.jlm.util.RecodeUtil;
import com.pd.jlm.util.TelephoneInfo;
import com.pd.widget.MipcaActivityCaptures;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFamilyMemberActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Country record read by index: 0 is the name shown on btnCountries, 1 the zone code put after
	 * "+" in tvZone, 2 the id given to CountryPage, and 4 the pattern a typed number must match.
	 */
	private String[] currtentCountry;
	private HashMap<String, String> countryRules;
	private Button btnCountries;
	private TextView tvZone;
	private EditText etPhone;
	/**
	 * Name sent with the add request; set by a contact pick or a scan, or looked up from the
	 * contacts when the add button is pressed.
	 */
	private String nickName;
	/** The number of the contact whose name nickName holds. */
	private String nickNamePhone;
	private ImageView ivQR;

	/**
	 * Request codes that tell the contact-pick and scanner results apart in onActivityResult.
	 */
	private static final int SELECT_ADDRESSLIST = 100;
	private static final int SCANNIN_GREQUEST_CODE = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so BaseActivity's onCreate runs with these
		// views already in place.
		setContentView(R.layout.add_family_member);
		super.onCreate(savedInstanceState);

		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
		findViewById(R.id.btnAddressList).setOnClickListener(this);
		findViewById(R.id.btnAdd).setOnClickListener(this);
		findViewById(R.id.btnScan).setOnClickListener(this);
		btnCountries = (Button) findViewById(R.id.btnCountries);
		tvZone = (TextView) findViewById(R.id.tvZone);
		etPhone = (EditText) findViewById(R.id.etPhone);
		ivQR = (ImageView) findViewById(R.id.ivQR);

		// QR content format: "<type>_separate_<phone>"
		String phone = AppEngine.getInstance().getSetting().getPhoneNum();
		// The scan branch of onActivityResult splits on "_separate_" and accepts only type 1, so a
		// code built here passes it; an own number "+86-12345" gives "1_separate_+86-12345".
		String completePhone = "1_separate_" + phone;
		// Width and height are both 260dp converted to pixels, giving a square code.
		Bitmap bitmap = createQRCodeBitmap(completePhone, Utils.dp2px(this, 260.0F));
		ivQR.setImageBitmap(bitmap);

		// The help window appears only the first time, because the flag is cleared right after.
		if (AppEngine.getInstance().getSetting().getIsFirstFlag4NewHelp()) {
			NewHelpWindow.show(this, 2);
			AppEngine.getInstance().getSetting().setNotFirstFlag4NewHelp();
		}

		currtentCountry = CountriesUtils.getCurrentCountry(this);
		countryRules = CountriesUtils.getCountryRules(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCountries: // 地区选择按钮事件
			CountryPage countryPage = new CountryPage();
			countryPage.setCountryId(currtentCountry[2]);
			countryPage.setCountryRuls(countryRules);
			countryPage.show(this, null);
			break;
		case R.id.btnAdd:
			String phone = etPhone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				Utils.showToast(this, R.string.login_phone_null);
				return;
			}
			// The number must fully match the pattern at index 4 of the current country record.
			if (!phone.matches(currtentCountry[4])) {
				Utils.showToast(this, R.string.reg_phone_null);
				return;
			}
			// The full number is the zone text, "-", and the digits, e.g. "+86" and "12345" give
			// "+86-12345"; the own-number check, the member check and the request all use this
			// form.
			if ((tvZone.getText().toString() + "-" + phone).equals(AppEngine.getInstance().getSetting().getPhoneNum())) {
				Utils.showToast(this, R.string.home_add_self);
				return;
			}
			boolean isHave = isHaveMember(tvZone.getText().toString() + "-" + phone);// 判断是否已有该家庭成员
			if (isHave) {
				Utils.showToast(this, phone + getResources().getString(R.string.home_add_have));
				return;
			}
			// A name from an earlier contact pick is reused for the number picked; for any other
			// number, or when none is set, the contact lookup runs.
			if (nickName == null || nickName.equals("") || !phone.equals(nickNamePhone)) {
				nickName = TelephoneInfo.getContactNameByPhoneNumber(this, phone);
			}
			// The reply comes back as Protocol.add_family_member through onProtocolMsg.
			AppEngine.getInstance().getProtocolSendUtil().addFamilyMember(tvZone.getText().toString() + "-" + phone, nickName);
			MobclickAgent.onEvent(this, "1");
			break;
		case R.id.btnAddressList:
			try {
				// If the pick screen cannot be started, the exception is caught and a
				// read-contacts-denied toast is shown instead.
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent, SELECT_ADDRESSLIST);
			} catch (Exception e) {
				ToastUtils.showText(this, getResources().getString(R.string.read_contact_denied));
			}
			break;
		case R.id.btnScan:
			Utils.avoidDuplicateSubmit(findViewById(R.id.btnScan), 3000);
			Intent intent = new Intent();
			intent.setClass(this, MipcaActivityCaptures.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, if the scanner is already in the task, the activities
			// above it are cleared rather than a second copy being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Only RESULT_OK results are handled, and any exception in either branch is caught and
			// printed, so a bad result leaves the screen unchanged.
			if (resultCode == RESULT_OK) {
				if (requestCode == SELECT_ADDRESSLIST) {// 选择地址本
					String phoneNumber = TelephoneInfo.pickContactPhoneNumber(data, this);
					if ((tvZone.getText().toString() + "-" + phoneNumber).equals(Utils.getPhoneNumber())) {
						Utils.showToast(this, R.string.home_add_self);
						return;
					}
					boolean isHave = isHaveMember(tvZone.getText().toString() + "-" + phoneNumber);// 判断是否已有该家庭成员
					if (isHave) {
						Utils.showToast(this, R.string.home_add_have);
						return;
					}
					// Name and number are kept together, so the add click reuses this name only
					// while the field still holds the same number.
					nickName = TelephoneInfo.getContactNameByPhoneNumber(this, phoneNumber);
					nickNamePhone = phoneNumber;
					setPhoneNum(phoneNumber);
				} else if (requestCode == SCANNIN_GREQUEST_CODE) { // 二维码扫描返回
					// "1_separate_+86-12345" gives status "1" and phone "+86-12345"; text without
					// the separator keeps status "1" and an empty phone, which leads to the
					// invalid-code toast; a non-numeric status makes parseInt throw, caught below.
					boolean canAdd = true;
					Bundle bundle = data.getExtras();
					String scanResult = bundle.getString("result");
					String[] splitStr = new String[2];
					String status = "1";
					String phone = "";
					if (!TextUtils.isEmpty(scanResult)) {
						splitStr = scanResult.split("_separate_");
						if (splitStr.length >= 2) {
							status = splitStr[0];
							phone = splitStr[1];
						}
					}
					if (Integer.parseInt(status) != 1)
						canAdd = false;

					if (TextUtils.isEmpty(phone) || !canAdd) {
						Utils.showToast(getBaseContext(), R.string.add_family_qr);
					} else {
						showLoadingDialog(this, R.string.add_family_ing);
						// The contact lookup uses the part after the first "-", so "+86-12345"
						// looks up "12345"; with no "-", indexOf gives -1 and the whole string is
						// used.
						nickName = TelephoneInfo.getContactNameByPhoneNumber(this, phone.substring(phone.indexOf("-") + 1));
						// The full scanned number, zone included, is sent; the loading dialog
						// stays up until mHandler gets the add_family_member_qr reply.
						AppEngine.getInstance().getProtocolSendUtil().addFamilyMemberQr(phone, nickName);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 生成二维码Bitmap
	private Bitmap createQRCodeBitmap(String content, int wid) {
		// 配置参数
		Hashtable<EncodeHintType, Object> qrParam = new Hashtable<EncodeHintType, Object>();
		// Highest error-correction level and UTF-8 text encoding for the QR content.
		qrParam.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		qrParam.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		Bitmap bitmap = null;
		try {
			// 生成二维矩阵
			BitMatrix encode = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, wid, wid, qrParam);
			// Pixels are stored row by row, so point (x, y) sits at index y * w + x.
			int w = encode.getWidth();
			int h = encode.getHeight();
			int[] data = new int[w * h];
			// 转换成图片的像素数组
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					if (encode.get(x, y)) {
						// Set modules become opaque black; -1 is 0xffffffff, opaque white.
						data[y * w + x] = 0xff000000;
					} else {
						data[y * w + x] = -1;
					}
				}
			}
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(data, 0, w, 0, 0, w, h);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		// Returns null when encoding throws WriterException.
		return bitmap;
	}

	@Override
	public void onProtocolMsg(int action, JSONObject jo) {
		// Reposts the reply to mHandler, whose handleMessage runs on the looper of the thread that
		// built this activity.
		mHandler.sendMessage(mHandler.obtainMessage(action, jo));
	}

	/**
	 * Parses the saved member JSON into a list and compares each phone by exact string, so the
	 * stored form must match "zone-number"; empty text or an empty list gives false.
	 */
	private boolean isHaveMember(String phoneNum) {// 判断本地保存的家庭成员中是否已有该号码
		boolean isHave = false;
		String members = AppEngine.getInstance().getSetting().getMember();
		if (TextUtils.isEmpty(members)) {
			return isHave;
		}
		Gson gson = new Gson();
		List<FamilyMember> list = gson.fromJson(members, new TypeToken<LinkedList<FamilyMember>>() {
		}.getType());
		if (list == null || list.size() <= 0) {
			return isHave;
		}
		for (FamilyMember member : list) {
			if (member.getPhone().equals(phoneNum)) {
				isHave = true;
				break;
			}
		}
		return isHave;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				int action = msg.what;
				JSONObject jo = (JSONObject) msg.obj;
				// The loading dialog is removed for every reply, whatever its status.
				removeLoadingdialog();
				switch (action) {
				case Protocol.add_family_member:
					// Success closes the screen; status "1002" passes phone_model to RecodeUtil
					// for the message, and any other status passes an empty string.
					if (jo.getString("status").equals(Protocol.PROTOCOL_OK)) {
						Utils.showToast(AddFamilyMemberActivity.this, getResources().getString(R.string.add_family_send_ok));
						finish();
					} else if (jo.getString("status").equals("1002")) {
						Utils.showToast(AddFamilyMemberActivity.this, RecodeUtil.getStringByCode(AddFamilyMemberActivity.this, Integer.parseInt(jo.getString("status")), jo.getString("phone_model")));
					} else {
						Utils.showToast(AddFamilyMemberActivity.this, RecodeUtil.getStringByCode(AddFamilyMemberActivity.this, Integer.parseInt(jo.getString("status")), ""));
					}
					break;
				case Protocol.add_family_member_qr:
					if (jo.getString("status").equals(Protocol.PROTOCOL_OK)) {
						Utils.showToast(AddFamilyMemberActivity.this, getResources().getString(R.string.add_family_send_ok));
						// A QR add that succeeds also asks for the member list again before
						// closing.
						AppEngine.getInstance().getProtocolSendUtil().getFamilyMember();
						finish();
					} else if (jo.getString("status").equals("1002")) {
						Utils.showToast(AddFamilyMemberActivity.this, RecodeUtil.getStringByCode(AddFamilyMemberActivity.this, Integer.parseInt(jo.getString("status")), jo.getString("phone_model")));
					} else {
						Utils.showToast(AddFamilyMemberActivity.this, RecodeUtil.getStringByCode(AddFamilyMemberActivity.this, Integer.parseInt(jo.getString("status")), ""));
					}
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	public void setPhoneNum(String phoneNum) {
		etPhone.setText(phoneNum);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The country name and "+" with the zone code are refreshed on each resume, so a record
		// set through setCurrentCountry shows up here.
		if (currtentCountry != null && currtentCountry.length > 0) {
			btnCountries.setText(currtentCountry[0]); // 当前国家名称
			tvZone.setText("+" + currtentCountry[1]); // 当前区号
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void setCurrentCountry(String[] country) {
		currtentCountry = country;
	}

}
