/*
 * Reads and writes settings in the private SharedPreferences file settings.data: WiFi passwords
 * keyed by SSID, and a language code. Writes use commit, which saves synchronously before it
 * returns.
 */
package com.pd.cowoutletplugin.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreference 工具类
 *
 */
public class SharePerenceUtils {

    private static final String FILE_SETTINGS = "settings.data";

    //记录最新保存的ssid和pass到/data/data/文件/shard_prefs/settings.data的文件
    public static void saveWifiSSIDAndPass(Context context, String ssid, String pass) {

        SharedPreferences prefer = context.getSharedPreferences(FILE_SETTINGS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefer.edit();
        // The SSID itself is the key, so saving again for the same SSID replaces the stored
        // password.
        edit.putString(ssid, pass);
        edit.commit();
    }

    public static String getWifiPassWithSSID(Context context, String ssid) {

        SharedPreferences prefer = context.getSharedPreferences(FILE_SETTINGS,
                Context.MODE_PRIVATE);
        // Returns the empty string when nothing was saved for this SSID.
        return prefer.getString(ssid, "");
    }

    public static void setLanguage(Context context, int language) {

        SharedPreferences prefer = context.getSharedPreferences(FILE_SETTINGS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefer.edit();
        edit.putInt("language", language);
        edit.commit();
    }

    public static int getLanguage(Context context) {

        SharedPreferences prefer = context.getSharedPreferences(FILE_SETTINGS,
                Context.MODE_PRIVATE);
        // Returns 0 when no language has been stored yet.
        return prefer.getInt("language", 0);
    }

}
