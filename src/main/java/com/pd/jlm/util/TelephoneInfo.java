/*
 * Reads SIM and device identifiers through a TelephonyManager that is fetched once and kept. It
 * also looks up phone numbers and contact names in the contacts provider, through the given
 * context cast to Activity. Name lookups record their results in a static telNames map, which
 * cleanTelNames empties.
 */
package com.pd.jlm.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.view.Display;

import java.util.HashMap;

/**
 * SIM卡信息序列号
 */
public class TelephoneInfo {
	private static TelephonyManager tm = null;

	private static HashMap<String, String> telNames = new HashMap<String, String>();

	public static void cleanTelNames() {
		telNames.clear();
	}

	private static TelephonyManager getInstance(Context c) {
		// The manager is fetched from the first context passed in and reused for every later call.
		if (tm == null) {
			tm = (TelephonyManager) c
					.getSystemService(Activity.TELEPHONY_SERVICE);
		}
		return tm;
	}

	/**
	 * 读取SIM卡的序列号
	 */
	public static String getLocalSimIMEINumber(Context c) {
		String simid = null;
		simid = getInstance(c).getSimSerialNumber();
		return simid;
	}

	/**
	 * 读取SIM卡的IMSI
	 */
	public static String getLocalSimIMSINumber(Context c) {
		String imsi = null;
		imsi = getInstance(c).getSubscriberId();
		return imsi;
	}

	/**
	 * 读取终端设备机器码
	 */
	public static String getDeviceID(Context c) {
		String device = null;
		device = getInstance(c).getDeviceId();
		return device;
	}

	/**
	 * 获取通讯录中选择的电话号码
	 */
	public static String pickContactPhoneNumber(Intent data, Context c) {
		String phoneNumber = null;
		if (data != null && data.getData() != null) {
			String contactId = data.getData().getLastPathSegment();

			// The context must be an Activity, because the cast is needed for managedQuery. The
			// contact id is taken from the last path segment of the picked contact's URI.
			Cursor cursor = ((Activity) c).managedQuery(Phone.CONTENT_URI, null,
					Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
			if (cursor != null && cursor.moveToFirst()) {
				int phoneNumberIndex = cursor
						.getColumnIndex(Phone.NUMBER);
				phoneNumber = cursor.getString(phoneNumberIndex) ;
				// Spaces and the +86 and +086 prefixes are stripped. For example, "+86 12 34"
				// becomes "1234".
				phoneNumber = phoneNumber.replace(" ", "");
				phoneNumber = phoneNumber.replace("+86","");
				phoneNumber = phoneNumber.replace("+086","");
			}
		}
		return phoneNumber;
	}

	/**
	 * 获取Android系统当前版本号
	 */
	public static String getAndroidSystemVersion() {
		String version = Build.VERSION.RELEASE;
		return version;
	}

	/**
	 * 根据手机号码， 从联系人中读取手机联系人名称
	 */
	public static String getContactNameByPhoneNumber(Context c, String telPhone) {

		// With no matching contact, the number itself is returned unchanged.
		String contactName = telPhone;

		if (StringUtil.isNull(telPhone)) {
			return null;
		}

		String[] projection = { Phone.DISPLAY_NAME, Phone.NUMBER };

		Cursor cursor = null;

		try {
			// A "%" follows each digit and one more leads, so "123" becomes "%1%2%3%". Any
			// characters may then appear between the digits in the stored number.
			char[] telNum = telPhone.replace(" ", "")
					.replace("+86","").replace("+086","")
					.toCharArray();
			StringBuffer telBuff = new StringBuffer();
			for (char c1 : telNum) {
				telBuff.append(c1 + "%");
			}
			// 号码各位之间允许任意字符，模糊匹配
			cursor = ((Activity) c).managedQuery(Phone.CONTENT_URI,
					projection, Phone.NUMBER + " like ?",
					new String[]{"%" + telBuff.toString()}, null);
		} catch (Exception ex) {
			// If the query fails, the raw number is returned and nothing is recorded.
			return contactName;
		}

		if (cursor == null) {
			// A null cursor records an empty name. A cursor with no rows records nothing and
			// returns telPhone.
			telNames.put(telPhone, "");
		} else {
			if (cursor.moveToNext()) {
				int nameFieldColumnIndex = cursor
						.getColumnIndex(Phone.DISPLAY_NAME);
				contactName = cursor.getString(nameFieldColumnIndex);
				telNames.put(telPhone, contactName);
			}
		}

		return contactName;
	}

	/**
	 * 返回手机屏幕分辨率
	 */
	public static int[] getDeviceSize(Activity a) {
		Display display = a.getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
		// The result holds width and then height, in pixels.
		int[] result = {display.getWidth(), display.getHeight()};
		return result;
	}
}
