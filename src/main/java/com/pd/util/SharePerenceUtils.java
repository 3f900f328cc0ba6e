/*
 * Static helpers that read and write the same private "settings.data" preferences file that
 * Setting uses, reopening it from the given Context on every call. Wifi passwords are stored under
 * the raw SSID as key, matching the entries Setting writes. A language code is stored under
 * "language", a key distinct from Setting's LANGUSGE.
 */
package com.pd.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * 使用SharePerence保存WiFi名称和密码
 * 
 */
public class SharePerenceUtils {

	private static final String FILE_SETTINGS = "settings.data";

	/**
	 * 保存信息
	 * 
	 * @param context
	 * @param ssid
	 * @param pass
	 */
	public static void saveWifiSSIDAndPass(Context context, String ssid, String pass) {
		SharedPreferences prefer = context.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefer.edit();
		editor.putString(ssid, pass);
		editor.commit();
	}

	/**
	 * 根据WiFi名称取得对应的密码
	 * 
	 * @param context
	 * @param ssid
	 * @return
	 */
	public static String getWifiPassWithSSID(Context context, String ssid) {
		SharedPreferences prefer = context.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
		// An SSID that was never saved returns "".
		return prefer.getString(ssid, "");
	}

	public static void setLanguage(Context context, int language) {
		SharedPreferences prefer = context.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefer.edit();
		editor.putInt("language", language);
		editor.commit();
	}

	public static int getLanguage(Context context) {
		SharedPreferences prefer = context.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
		// Returns 0 when no language code has been stored under "language".
		return prefer.getInt("language", 0);
	}
}
