/*
 * Stores app settings as key-value pairs in one private preferences file, with typed getters and
 * setters that each read or write a single key. The constructor saves its context and, the first
 * time any instance is built, caches the file handle in a static field that most methods then
 * share; the first-use and show-address methods instead open the file through the instance context
 * on every call. Every setter commits synchronously and ignores the returned success flag, and
 * each getter supplies its own default when a key is missing.
 */
package com.pd.jlm.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.pd.engine.AppEngine;

public class Setting {

    /**
     * Static, so one handle serves every instance; it is filled from the first constructor's
     * context and never replaced afterwards.
     */
    private static SharedPreferences prefer;
    private static final String FILE_SETTINGS = "settings.data";
    private Context mContext;

    private static final String KEY_FIRST = "KEY_FIRST";
    private static final String KEY_NEWS = "KEY_NEWS";
    private static final String KEY_NET_DEVICE = "KEY_NET_DEVICE";
    private static final String KEY_AP_DEVICE = "KEY_AP_DEVICE";
    private static final String KEY_CALL_BACK = "KEY_CALL_BACK";
    private static final String KEY_PHONE = "KEY_PHONE";
    private static final String KEY_MEMBER = "KEY_MEMBER";
    private static final String KEY_APP_USE = "KEY_APP_USE";
    private static final String KEY_USER_ID = "KEY_USER_ID";
    private static final String KEY_AUTHOR_CODE = "KEY_AUTHOR_CODE";
    private static final String KEY_TRACK_RECORD = "KEY_TRACK_RECORD";
    private static final String TRACK_STATUS = "TRACK_STATUS";
    private static final String KEY_PUSH_ID = "KEY_PUSH_ID";
    private static final String SOS_NUM = "sos_num";
    private static final String SOS_TOTAL_NUM = "sos_total_num";
    private static final String ON_LINE_STATUS = "ON_LINE_STATUS";
    private static final String IS_DUANG = "IS_DUANG";
    private static final String SOS_CD_KEY = "SOS_CD_KEY";
    /**
     * The three keys ending in an underscore are prefixes joined with a member id to give one key
     * per member; SOS_CD_KEY has no suffix and holds a single value.
     */
    private static final String LOCATION_CD_KEY = "LOCATION_CD_KEY_";
    private static final String CALL_BACK_CD_KEY = "CALL_BACK_CD_KEY_";
    private static final String EM_CALL_CD_KEY = "EM_CALL_CD_KEY_";
    private static final String LANGUSGE = "LANGUSGE";
    private static final String LOCAL_LANGUSGE = "LOCAL_LANGUSGE";
    private static final String KEY_FIRST_NEW_HELP = "KEY_FIRST_NEW_HELP";
    private static final String KEY_FIRST_DEVICE_NEW_HELP = "KEY_FIRST_DEVICE_NEW_HELP";
    private static final String KEY_IS_SHOW_ADDRESS = "KEY_IS_SHOW_ADDRESS";


    /**
     * set the value is not the default value.
     */
    public void setNotFirstFlag() {
        // Opens the settings file by the same name and mode through mContext instead of the cached
        // handle, so the flag lands in the same store the other methods use.
        SharedPreferences p = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        Editor editor = p.edit();
        editor.putBoolean(KEY_FIRST, false);
        editor.commit();
    }


    public boolean getIsFirstFlag() {
        SharedPreferences p = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install reports first use until setNotFirstFlag stores
        // false; no method here sets it back to true.
        return p.getBoolean(KEY_FIRST, true);
    }


    /**
     * The 4NewHelp and 5NewHelp pairs repeat this pattern with their own keys, each reading true
     * until its setter stores false.
     */
    public void setNotFirstFlag4NewHelp() {
        SharedPreferences p = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        Editor editor = p.edit();
        editor.putBoolean(KEY_FIRST_NEW_HELP, false);
        editor.commit();
    }

    public boolean getIsFirstFlag4NewHelp() {
        SharedPreferences p = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return p.getBoolean(KEY_FIRST_NEW_HELP, true);
    }

    public void setNotFirstFlag5NewHelp() {
        SharedPreferences p = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        Editor editor = p.edit();
        editor.putBoolean(KEY_FIRST_DEVICE_NEW_HELP, false);
        editor.commit();
    }

    public boolean getIsFirstFlag5NewHelp() {
        SharedPreferences p = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return p.getBoolean(KEY_FIRST_DEVICE_NEW_HELP, true);
    }

    public void setIsShowAddress(boolean isShowAddress) {
        SharedPreferences p = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        Editor editor = p.edit();
        editor.putBoolean(KEY_IS_SHOW_ADDRESS, isShowAddress);
        editor.commit();
    }

    public boolean getIsShowAddress() {
        SharedPreferences p = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        // Reads true until setIsShowAddress has stored any value.
        return p.getBoolean(KEY_IS_SHOW_ADDRESS, true);
    }

    public Setting(Context mContext) {
        super();
        this.mContext = mContext;
        // The null check fills the static handle only once; later instances keep their own context
        // in mContext for the first-use methods but reuse the first handle.
        if (prefer == null) {
            prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        }
    }

    public void saveWifiSSIDAndPass(String ssid, String pass) {
        Editor editor = prefer.edit();
        // The SSID itself is the key, in the same file as the fixed keys, so each SSID holds one
        // password and saving again replaces it.
        editor.putString(ssid, pass);
        editor.commit();
    }

    public String getWifiPassWithSSID(String ssid) {
        // Returns an empty string when no password is stored for that SSID.
        return prefer.getString(ssid, "");
    }

    /**
     * get PhoneNum
     * @return
     */
    public String getPhoneNum() {
        return prefer.getString(KEY_PHONE, "");
    }

    /**
     * set PhoneNum
     */
    public void setPhoneNum(String str) {
        Editor editor = prefer.edit();
        editor.putString(KEY_PHONE, str);
        editor.commit();
        // After the commit the number is also passed to AppEngine's static setPhoneNum, so the
        // engine receives each new value as well as the file.
        AppEngine.getInstance();
        AppEngine.setPhoneNum(str);
    }

    /**
     * get setCallback
     * @return
     */
    public String getCallback() {
        return prefer.getString(KEY_CALL_BACK, "");
    }

    /**
     * set setCallback
     */
    public void setCallback(String str) {
        Editor editor = prefer.edit();
        editor.putString(KEY_CALL_BACK, str);
        editor.commit();
    }

    /**
     * get Trackrecord
     * @return
     */
    public String getTrackrecord() {
        return prefer.getString(KEY_TRACK_RECORD, "");
    }

    /**
     * set Trackrecord
     */
    public void setTrackrecord(String str) {
        // The track record is kept as one string; each call overwrites the whole value rather than
        // appending to it.
        Editor editor = prefer.edit();
        editor.putString(KEY_TRACK_RECORD, str);
        editor.commit();
    }


    /**
     * get getAppuse
     * @return
     */
    public String getAppuse() {
        return prefer.getString(KEY_APP_USE, "");
    }

    /**
     * set setAppuse
     */
    public void setAppuse(String str) {
        Editor editor = prefer.edit();
        editor.putString(KEY_APP_USE, str);
        editor.commit();
    }

    /**
     * get KEY_USER_ID
     * @return
     */
    public String getUserId() {
        return prefer.getString(KEY_USER_ID, "");
    }

    /**
     * set KEY_USER_ID
     */
    public void setUserId(String str) {
        Editor editor = prefer.edit();
        editor.putString(KEY_USER_ID, str);
        editor.commit();
    }

    /**
     * get KEY_AUTHOR_CODE
     * @return
     */
    public String getAuthorCode() {
        return prefer.getString(KEY_AUTHOR_CODE, "");
    }

    /**
     * set KEY_AUTHOR_CODE
     */
    public void setAuthorCode(String str) {
        Editor editor = prefer.edit();
        editor.putString(KEY_AUTHOR_CODE, str);
        editor.commit();
    }


    public void setPushId(String pushId) {
        prefer.edit().putString(KEY_PUSH_ID, pushId).commit();
    }

    public String getPushId() {
        return prefer.getString(KEY_PUSH_ID, "");
    }


    public void setSosNum(int mNum) {
        prefer.edit().putInt(SOS_NUM, mNum).commit();
    }


    public void setSosNumTotal(int mTotalNum) {
        // Count and total use separate keys and are written independently.
        prefer.edit().putInt(SOS_TOTAL_NUM, mTotalNum).commit();
    }

    public int getSosNum() {
        // Falls back to 1, not 0, when no count has been saved.
        return prefer.getInt(SOS_NUM, 1);
    }

    public void setTraceStatus(boolean isOnLine) {
        // Writes ON_LINE_STATUS, while setTrackStatus below writes the separate TRACK_STATUS key;
        // both read back true when unset.
        prefer.edit().putBoolean(ON_LINE_STATUS, isOnLine).commit();
    }

    public boolean getTraceStatus() {
        return prefer.getBoolean(ON_LINE_STATUS, true);
    }

    public void setIsDuang(boolean isDuang) {
        prefer.edit().putBoolean(IS_DUANG, isDuang).commit();
    }

    public boolean getIsDuang() {
        return prefer.getBoolean(IS_DUANG, true);
    }

    public void setTrackStatus(boolean isOnLine) {
        prefer.edit().putBoolean(TRACK_STATUS, isOnLine).commit();
    }

    public boolean getTrackStatus() {
        return prefer.getBoolean(TRACK_STATUS, true);
    }

    public void setSosCDKey(long cdTime) {
        // One value for all members, unlike the per-member keys below; getSosCDKey returns 0 when
        // it was never set.
        prefer.edit().putLong(SOS_CD_KEY, cdTime).commit();
    }

    public long getSosCDKey() {
        return prefer.getLong(SOS_CD_KEY, 0);
    }

    public void setLanguage(int Language) {
        prefer.edit().putInt(LANGUSGE, Language).commit();
    }

    public int getLanguage() {
        // Both language values default to 0, so a stored 0 cannot be told apart from a missing
        // entry.
        return prefer.getInt(LANGUSGE, 0);
    }

    public void setLocalLanguage(int mLanguage) {
        prefer.edit().putInt(LOCAL_LANGUSGE, mLanguage).commit();
    }

    public int getLocalLanguage() {
        return prefer.getInt(LOCAL_LANGUSGE, 0);
    }

    /**
     * Location, callback and emergency-call times each have their own key for a member.
     */
    public void setLocationCDKey(long cdTime, String memberId) {
        // Example: memberId "42" gives key LOCATION_CD_KEY_42, so each member's value is separate;
        // a null memberId becomes LOCATION_CD_KEY_null through string concatenation.
        prefer.edit().putLong(LOCATION_CD_KEY + memberId, cdTime).commit();
    }

    public long getLocationCDKey(String memberId) {
        // Returns 0 for a member with no stored time.
        return prefer.getLong(LOCATION_CD_KEY + memberId, 0);
    }

    public void setCallBackCDKey(long cdTime, String memberId) {
        // Same per-member scheme, e.g. CALL_BACK_CD_KEY_42, with 0 returned for a member never
        // set.
        prefer.edit().putLong(CALL_BACK_CD_KEY + memberId, cdTime).commit();
    }

    public long getCallBackCDKey(String memberId) {
        return prefer.getLong(CALL_BACK_CD_KEY + memberId, 0);
    }

    public void setEmCallCDKey(long cdTime, String memberId) {
        // Same scheme again under EM_CALL_CD_KEY_, so the three kinds of time for one member never
        // overwrite each other.
        prefer.edit().putLong(EM_CALL_CD_KEY + memberId, cdTime).commit();
    }

    public long getEmCallCDKey(String memberId) {
        return prefer.getLong(EM_CALL_CD_KEY + memberId, 0);
    }

    public String getPlugin(String pId) {
        // The plugin id is the key itself, and a missing entry returns null rather than an empty
        // string, so callers need a null check.
        return prefer.getString(pId, null);
    }

    public void setPlugin(String pId, String pInfo) {
        // Caller-supplied ids share one key space with the SSID entries and the fixed keys above.
        prefer.edit().putString(pId, pInfo).commit();
    }

    /**
     * get Member
     */
    public String getMember() {
        return prefer.getString(KEY_MEMBER, "");
    }

    /**
     * set Member
     */
    public void setMember(String str) {
        Editor editor = prefer.edit();
        editor.putString(KEY_MEMBER, str);
        editor.commit();
    }

    /**
     * get News
     */
    public String getNews() {
        return prefer.getString(KEY_NEWS, "");
    }

    /**
     * set News
     */
    public void setNews(String str) {
        Editor editor = prefer.edit();
        editor.putString(KEY_NEWS, str);
        editor.commit();
    }


    public String getNetDevice() {
        return prefer.getString(KEY_NET_DEVICE, "");
    }


    public void setNetDevice(String str) {
        // Net and AP devices are kept under separate keys; each setter replaces the whole stored
        // string.
        Editor editor = prefer.edit();
        editor.putString(KEY_NET_DEVICE, str);
        editor.commit();
    }

    public String getApDevice() {
        return prefer.getString(KEY_AP_DEVICE, "");
    }

    public void setApDevice(String str) {
        Editor editor = prefer.edit();
        editor.putString(KEY_AP_DEVICE, str);
        editor.commit();
    }


}
