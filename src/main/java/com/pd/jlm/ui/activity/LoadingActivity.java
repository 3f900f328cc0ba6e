/*
 * Splash screen that sets up app-wide services, settles the UI language and then, after a short
 * delay, chooses between automatic login, going straight home while offline, or code login.
 * onCreate records the screen size, starts the SMS SDK and both AppEngine singletons, and applies
 * the stored or system language. The delayed runnable picks the route from the saved phone number,
 * the network state and the current country's number pattern. An autoLogin reply comes through
 * onProtocolMsg to mHandler. It stores the returned account data on HomeActivity statics and in
 * settings, then opens HomeActivity whether or not login succeeded.
 */
package com.pd.jlm.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;

import cn.smssdk.SMSSDK;

import com.pd.jlm.R;
import com.pd.jlm.common.Utils;
import com.pd.jlm.engine.AppEngine;
import com.pd.jlm.protocol.Protocol;
import com.pd.jlm.util.CountriesUtils;
import com.pd.jlm.util.NetworkUtil;
import com.pd.jlm.util.RecodeUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

import org.json.JSONObject;

public class LoadingActivity extends BaseActivity {

    /**
     * Delay in milliseconds before the routing runnable runs.
     */
    private static final int DELAYED_TIME = 500;
    /**
     * Login number: either the stored value, which may already be in "+code-number" form, or a
     * bare number read from the device.
     */
    private String mPhone;
    /**
     * Language code passed to autoLogin. It stays null when the setting is neither 1 nor 2 and the
     * system language is neither Chinese nor English.
     */
    private String language;
    /**
     * Country row from CountriesUtils. Index 1 is the dialling code used as a prefix, and index 4
     * is a regex that a bare number must match.
     */
    private String[] currentCountry;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        Display dis = getWindowManager().getDefaultDisplay();
        // The screen size is stored globally through Utils before any later screen is opened.
        Utils.setScreenSize(dis.getWidth(), dis.getHeight());

        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        currentCountry = CountriesUtils.getCurrentCountry(this);
        // Two separate engines are started: this package's AppEngine and the one in com.pd.engine,
        // which gets the extra argument 2.
        AppEngine.getInstance().init(this);
        com.pd.engine.AppEngine.getInstance().init(this, 2);

        //初始化语言设置
        Configuration config = getBaseContext().getResources().getConfiguration();
        // Setting 1 forces Chinese and 2 forces English. Any other value follows the system
        // locale, and only a zh or en system language changes the configuration.
        if (AppEngine.getInstance().getSetting().getLanguage() == 1) {
            config.locale = Locale.CHINESE;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            language = "zh";
        } else if (AppEngine.getInstance().getSetting().getLanguage() == 2) {
            config.locale = Locale.ENGLISH;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            language = "en";
        } else {
            // The match is a suffix check on the language code, so "zh" selects Chinese.
            if (Locale.getDefault().getLanguage().endsWith("zh")) {
                config.locale = Locale.CHINESE;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                language = "zh";
            } else {
                if (Locale.getDefault().getLanguage().endsWith("en")) {
                    config.locale = Locale.ENGLISH;
                    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                    language = "en";
                }
            }
        }

        //第一次启动时，设置语言
        if (AppEngine.getInstance().getSetting().getIsFirstFlag()) {
            if (Locale.getDefault().getLanguage().endsWith("zh")) {
                AppEngine.getInstance().getSetting().setLocalLanguage(1);
            } else {
                if (Locale.getDefault().getLanguage().endsWith("en")) {
                    AppEngine.getInstance().getSetting().setLocalLanguage(2);
                }
            }
            AppEngine.getInstance().getSetting().setNotFirstFlag();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mPhone = AppEngine.getInstance().getSetting().getPhoneNum();
                    // Offline, the app goes home only if a saved number, minus any "+code-"
                    // prefix, matches the country pattern. For example, "+1-5551234" is checked as
                    // "5551234". Otherwise only a toast is shown and the user stays here.
                    if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                        if (!TextUtils.isEmpty(mPhone) &&
                                (mPhone.substring(mPhone.indexOf("-") + 1)).matches(currentCountry[4])) {
                            Intent i = new Intent(LoadingActivity.this, HomeActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            LoadingActivity.this.finish();
                        } else
                            Utils.showToast(getApplicationContext(), R.string.no_network_first_login);
                    } else {
                        // A stored number containing a dash is already in full form and is sent
                        // unchanged.
                        if (!TextUtils.isEmpty(mPhone) && mPhone.contains("-")) {
                            AppEngine.getInstance().getProtocolSendUtil().autoLogin(mPhone, "", "",
                                    language
                            );
                        } else {
                            if (TextUtils.isEmpty(mPhone)) {
                                // With no stored number, the device's own number from
                                // Utils.getPhoneNumber is used.
                                mPhone = Utils.getPhoneNumber();
                            }
                            // A bare number that fits the pattern is sent as "+" + dialling code +
                            // "-" + number. Any other number goes to code login.
                            if (!TextUtils.isEmpty(mPhone) && mPhone.matches(currentCountry[4])) {
                                //注意格式
                                AppEngine.getInstance().getProtocolSendUtil().autoLogin("+" + currentCountry[1] + "-" + mPhone, "", "",
                                        language
                                );
                            } else {
                                Intent intent = new Intent(LoadingActivity.this, LoginByCodeActivity.class);
                                startActivity(intent);
                                LoadingActivity.this.finish();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Exceptions are only printed, and the user then stays on this screen with no
                    // route taken.
                    e.printStackTrace();
                }
            }
        }, DELAYED_TIME);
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

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                int action = msg.what;
                JSONObject json = (JSONObject) msg.obj;
                switch (action) {
                    case Protocol.registry_key:
                        // The login flag is cleared first, so a failure reply leaves IS_LOGIN
                        // false.
                        HomeActivity.IS_LOGIN = false;
                        if (json.getString("status").equals(Protocol.PROTOCOL_OK)) {
                            Utils.showToast(LoadingActivity.this, R.string.login_succ);
                            HomeActivity.IS_LOGIN = true;
                            HomeActivity.USER_HEAD = json.getString("user_head");
                            String userId = json.getString("user_id");
                            String callBack = json.getString("is_callback");
                            String appuse = json.getString("is_trace");
                            String track = json.getString("is_trajectory");
                            // getString throws if a key is missing. That jumps to the outer catch
                            // before HomeActivity is started.
                            String authorCode = json.getString("author_code");
                            HomeActivity.ACCOUNT_TYPE = json.getInt("type");
                            HomeActivity.VERSION_CODE = json.getString("version_num");
                            HomeActivity.VERSION_URL = json.getString("version_url");
                            HomeActivity.FORCE_UPGRADE = json.getString("force_upgrade");
                            HomeActivity.VERSION_TIP = json.getString("version_content");
                            AppEngine.getInstance().getSetting().setCallback(callBack);
                            AppEngine.getInstance().getSetting().setAppuse(appuse);
                            AppEngine.getInstance().getSetting().setTrackrecord(track);
                            if (!TextUtils.isEmpty(userId)) {
                                AppEngine.getInstance().getSetting().setUserId(userId);
                            }
                            if (!TextUtils.isEmpty(authorCode)) {
                                AppEngine.getInstance().getSetting().setAuthorCode(authorCode);
                            }
                            // The saved number is normalised to "+code-number", so the next launch
                            // takes the dash branch of the runnable.
                            AppEngine.getInstance().getSetting().setPhoneNum(mPhone.contains("-")?
                            mPhone:"+"+currentCountry[1]+"-"+mPhone);
                            AppEngine.getInstance().getProtocolSendUtil().updatePushId();
                        } else {
                            String phone_model = null;
                            // Only status 1002 passes a phone_model for RecodeUtil to put into the
                            // message; other codes pass null.
                            if (Integer.parseInt(json.getString("status")) == 1002) {
                                phone_model = json.getString("phone_model");
                            }
                            Utils.showToast(LoadingActivity.this, RecodeUtil.getStringByCode(LoadingActivity.this,
                                    Integer.parseInt(json.getString("status")), phone_model));
                        }
                        // HomeActivity opens after both success and failure; a failure only adds
                        // the toast.
                        Intent i = new Intent(LoadingActivity.this, HomeActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        LoadingActivity.this.finish();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onProtocolMsg(int action, JSONObject json) {
        // Replies are posted to mHandler so they are handled on the UI thread.
        mHandler.sendMessage(mHandler.obtainMessage(action, json));
    }
}
