/*
 * Persists app-wide values in the private "settings.data" SharedPreferences file. These include
 * first-run and help flags, display options, user identity strings, per-member cooldown times,
 * language codes, plugin JSON per package and wifi passwords per SSID. Most accessors use a file
 * handle cached in a static field by the first constructor, while the flag and show-address
 * accessors reopen the file from this instance's Context on each call. Every write uses commit(),
 * which writes synchronously. SharePerenceUtils opens the same file name, so both classes share
 * one key space.
 */
package com.pd.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Setting {

	private static final String FILE_SETTINGS = "settings.data";

	private Context mContext;
	private static final String KEY_FIRST = "KEY_FIRST";

	private static final String KEY_FIRST_NEW_HELP = "KEY_FIRST_NEW_HELP";

	private static final String KEY_FIRST_DEVICE_NEW_HELP = "KEY_FIRST_DEVICE_NEW_HELP";

	private static final String KEY_IS_SHOW_ADDRESS = "KEY_IS_SHOW_ADDRESS";

	/**
	 * Assigned only once, by the first Setting constructed. Later instances reuse it even if they
	 * were built with a different Context.
	 */
	private static SharedPreferences prefer;

	/**
	 * A Setting must be constructed before any accessor that reads prefer is used, because the
	 * static field stays null until then.
	 */
	public Setting(Context context) {
		mContext = context;
		if (prefer == null) {
			prefer = mContext.getSharedPreferences(FILE_SETTINGS,
					Context.MODE_PRIVATE);
		}
	}

	public void setNotFirstFlag() {
		SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefer.edit();
		editor.putBoolean(KEY_FIRST, false);
		editor.commit();
	}

	public boolean getIsFirstFlag() {
		SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS,
				Context.MODE_PRIVATE);
		// Defaults to true, so an app that has never called setNotFirstFlag reports its first run.
		return prefer.getBoolean(KEY_FIRST, true);
	}

	public void setNotFirstFlag4NewHelp() {
		SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefer.edit();
		editor.putBoolean(KEY_FIRST_NEW_HELP, false);
		editor.commit();
	}

	public boolean getIsFirstFlag4NewHelp() {
		SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS,
				Context.MODE_PRIVATE);
		return prefer.getBoolean(KEY_FIRST_NEW_HELP, true);
	}

	/**
	 * The "5" pair handles the device help flag (KEY_FIRST_DEVICE_NEW_HELP), while the "4" pair
	 * above handles KEY_FIRST_NEW_HELP. Both read true until they are cleared.
	 */
	public void setNotFirstFlag5NewHelp() {
		SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefer.edit();
		editor.putBoolean(KEY_FIRST_DEVICE_NEW_HELP, false);
		editor.commit();
	}

	public boolean getIsFirstFlag5NewHelp() {
		SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS,
				Context.MODE_PRIVATE);
		return prefer.getBoolean(KEY_FIRST_DEVICE_NEW_HELP, true);
	}

	public void setIsShowAddress(boolean is) {
		SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefer.edit();
		editor.putBoolean(KEY_IS_SHOW_ADDRESS, is);
		editor.commit();
	}

	public boolean getIsShowAddress() {
		SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS,
				Context.MODE_PRIVATE);
		return prefer.getBoolean(KEY_IS_SHOW_ADDRESS, true);
	}

	/**
	 * The raw SSID is used as the key and the password as the value, next to the fixed keys in the
	 * same file. An SSID equal to a fixed key name, such as "KEY_PHONE", would share that key's
	 * entry. SharePerenceUtils reads and writes these same entries.
	 */
	public void saveWifiSSIDAndPass(String ssid, String pass) {
		SharedPreferences.Editor editor = prefer.edit();
		editor.putString(ssid, pass);
		editor.commit();
	}

	public String getWifiPassWithSSID(String ssid) {
		// An SSID that was never saved returns "".
		return prefer.getString(ssid, "");
	}

	private static final String KEY_PHONE = "KEY_PHONE";

	public String getPhoneNum() {
		return prefer.getString(KEY_PHONE, "");
	}

	public void setPhoneNum(String num) {
		SharedPreferences.Editor editor = prefer.edit();
		editor.putString(KEY_PHONE, num);
		editor.commit();
	}

	private static final String KEY_MEMBER = "KEY_MEMBER";

	public String getMember() {
		return prefer.getString(KEY_MEMBER, "");
	}

	public void setMember(String str) {
		SharedPreferences.Editor editor = prefer.edit();
		editor.putString(KEY_MEMBER, str);
		editor.commit();
	}

	private static final String KEY_CALL_BACK = "KEY_CALL_BACK";

	public String getCallback() {
		return prefer.getString(KEY_CALL_BACK, "");
	}

	public void setCallback(String str) {
		SharedPreferences.Editor editor = prefer.edit();
		editor.putString(KEY_CALL_BACK, str);
		editor.commit();
	}

	private static final String KEY_TRACK_RECORD = "KEY_TRACK_RECORD";

	public String getTrackrecord() {
		return prefer.getString(KEY_TRACK_RECORD, "");
	}

	public void setTrackrecord(String str) {
		SharedPreferences.Editor editor = prefer.edit();
		editor.putString(KEY_TRACK_RECORD, str);
		editor.commit();
	}

	private static final String KEY_APP_USE = "KEY_APP_USE";

	public String getAppuse() {
		return prefer.getString(KEY_APP_USE, "");
	}

	public void setAppuse(String str) {
		SharedPreferences.Editor editor = prefer.edit();
		editor.putString(KEY_APP_USE, str);
		editor.commit();
	}

	private static final String KEY_USER_ID = "KEY_USER_ID";

	public String getUserId() {
		return prefer.getString(KEY_USER_ID, "");
	}

	public void setUserId(String id) {
		SharedPreferences.Editor editor = prefer.edit();
		editor.putString(KEY_USER_ID, id);
		editor.commit();
	}

	private static final String KEY_AUTHOR_CODE = "KEY_AUTHOR_CODE";

	public String getAuthorCode() {
		return prefer.getString(KEY_AUTHOR_CODE, "");
	}

	public void setAuthorCode(String code) {
		SharedPreferences.Editor editor = prefer.edit();
		editor.putString(KEY_AUTHOR_CODE, code);
		editor.commit();
	}

	private static final String KEY_PUSH_ID = "KEY_PUSH_ID";

	public void setPushId(String pushId) {
		prefer.edit().putString(KEY_PUSH_ID, pushId).commit();
	}

	public String getPushId() {
		return prefer.getString(KEY_PUSH_ID, "");
	}

	private static final String SOS_NUM = "sos_num";
	private static final String SOS_TOTAL_NUM = "sos_total_num";

	public void setSosNum(int mNum) {
		prefer.edit().putInt(SOS_NUM, mNum).commit();
	}

	public void setSosNumTotal(int mTotalNum) {
		prefer.edit().putInt(SOS_TOTAL_NUM, mTotalNum).commit();
	}

	/**
	 * Returns 1 when no SOS count has been stored.
	 */
	public int getSosNum() {
		return prefer.getInt(SOS_NUM, 1);
	}

	private static final String ON_LINE_STATUS = "ON_LINE_STATUS";

	public void setTraceStatus(boolean isOnLine) {
		prefer.edit().putBoolean(ON_LINE_STATUS, isOnLine).commit();
	}

	public boolean getTraceStatus() {
		// Defaults to true when nothing has been stored, as do getIsDuang and getTrackStatus.
		return prefer.getBoolean(ON_LINE_STATUS, true);
	}

	private static final String IS_DUANG = "IS_DUANG";

	public void setIsDuang(boolean isDuang) {
		prefer.edit().putBoolean(IS_DUANG, isDuang).commit();
	}

	public boolean getIsDuang() {
		return prefer.getBoolean(IS_DUANG, true);
	}

	private static final String TRACK_STATUS = "TRACK_STATUS";

	public void setTrackStatus(boolean isOnLine) {
		prefer.edit().putBoolean(TRACK_STATUS, isOnLine).commit();
	}

	public boolean getTrackStatus() {
		return prefer.getBoolean(TRACK_STATUS, true);
	}

	/**
	 * SOS_CD_KEY is used alone, so one value covers all members. The three prefixes ending in "_"
	 * get a member id appended, e.g. memberId "42" gives the key "LOCATION_CD_KEY_42".
	 */
	private static final String SOS_CD_KEY = "SOS_CD_KEY";
	private static final String LOCATION_CD_KEY = "LOCATION_CD_KEY_";
	private static final String CALL_BACK_CD_KEY = "CALL_BACK_CD_KEY_";
	private static final String EM_CALL_CD_KEY = "EM_CALL_CD_KEY_";

	public void setSosCDKey(long cdTime) {
		prefer.edit().putLong(SOS_CD_KEY, cdTime).commit();
	}

	public long getSosCDKey() {
		// Returns 0 when no SOS time has been stored.
		return prefer.getLong(SOS_CD_KEY, 0);
	}

	private static final String LANGUSGE = "LANGUSGE";

	/**
	 * The key here is LANGUSGE, which differs from the "language" key that SharePerenceUtils
	 * writes, so the two language values are stored separately.
	 */
	public void setLanguage(int language) {
		prefer.edit().putInt(LANGUSGE, language).commit();
	}

	public int getLanguage() {
		return prefer.getInt(LANGUSGE, 0);
	}

	/**
	 * Kept under its own key, separate from LANGUSGE, and also defaults to 0.
	 */
	private static final String LOCAL_LANGUSGE = "LOCAL_LANGUSGE";

	public void setLocalLanguage(int language) {
		prefer.edit().putInt(LOCAL_LANGUSGE, language).commit();
	}

	public int getLocalLanguage() {
		return prefer.getInt(LOCAL_LANGUSGE, 0);
	}

	/**
	 * Location, callback and emergency-call times each have their own key for a member. A member
	 * with no stored time reads 0.
	 */
	public void setLocationCDKey(long cdTime, String memberId) {
		prefer.edit().putLong(LOCATION_CD_KEY + memberId, cdTime).commit();
	}

	public long getLocationCDKey(String memberId) {
		return prefer.getLong(LOCATION_CD_KEY + memberId, 0);
	}

	public void setCallBackCDKey(long cdTime, String memberId) {
		prefer.edit().putLong(CALL_BACK_CD_KEY + memberId, cdTime).commit();
	}

	public long getCallBackCDKey(String memberId) {
		return prefer.getLong(CALL_BACK_CD_KEY + memberId, 0);
	}

	public void setEmCallCDKey(long cdTime, String memberId) {
		prefer.edit().putLong(EM_CALL_CD_KEY + memberId, cdTime).commit();
	}

	public long getEmCallCDKey(String memberId) {
		return prefer.getLong(EM_CALL_CD_KEY + memberId, 0);
	}

	/**
	 * The package name is the key and the plugin JSON string is the value. The default is null
	 * rather than "", so a package that was never stored can be told apart from one stored with
	 * empty text.
	 */
	public String getPlugin(String packageName) {
		return prefer.getString(packageName, null);
	}

	public void setPlugin(String packageName, String jsonObject) {
		prefer.edit().putString(packageName, jsonObject).commit();
	}
	
	private static final String KEY_AP_DEVICE = "KEY_AP_DEVICE";

	public String getApDevice() {
		return prefer.getString(KEY_AP_DEVICE, "");
	}

	public void setApDevice(String str) {
		SharedPreferences.Editor editor = prefer.edit();
		editor.putString(KEY_AP_DEVICE, str);
		editor.commit();
	}
}
