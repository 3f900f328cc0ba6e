/*
 * Holds app-wide services in an eagerly created singleton: the settings store, the protocol send
 * and parse helpers, a Baidu location client and the phone number. init must run before the
 * getters return anything but null. init reads the phone number from Setting and strips every '-'
 * and '+'.
 */
package com.pd.engine;

import android.app.Activity;
import android.content.Context;

import com.baidu.location.LocationClient;
import com.pd.protocol.ProtocolParserUtil;
import com.pd.protocol.ProtocolSendUtil;
import com.pd.util.Setting;

public class AppEngine {

    public static final int APPID = 11;// app_id
    private static AppEngine mInstance = new AppEngine();
    private Context mContext;
    private LocationClient mLocationClient;
    /**
     * Because the number is static, setPhoneNum works without the instance and every caller sees
     * the same value. It is stored with '-' and '+' removed, so "+86-123" becomes "86123".
     */
    public static String phoneNum;// 手机号码
    private Setting mSetting;
    private ProtocolParserUtil mProtocolParserUtil;
    private ProtocolSendUtil mProtocolSendUtil;

    public static AppEngine getInstance() {
        return mInstance;
    }

    public void init(Context context, int productType) {
        // The context and location client are kept only when init receives an Activity; with any
        // other context, getContext and getLocationClient return null.
        if (context instanceof Activity) {
            this.mContext = context;
            mLocationClient = new LocationClient(mContext);// 声明LocationClient类
        }
        mSetting = new Setting(context);
        phoneNum = mSetting.getPhoneNum().replace("-", "").replace("+", "");
        mProtocolSendUtil = new ProtocolSendUtil();
        mProtocolParserUtil = new ProtocolParserUtil();
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public static void setPhoneNum(String number) {
        phoneNum = number.replace("-", "").replace("+", "");
    }

    public Context getContext() {
        return mContext;
    }

    public ProtocolSendUtil getProtocolSendUtil() {
        return mProtocolSendUtil;
    }

    public ProtocolParserUtil getProtocolParserUtil() {
        return mProtocolParserUtil;
    }

    public Setting getSetting() {
        return mSetting;
    }

    public LocationClient getLocationClient() {
        return mLocationClient;
    }
}
