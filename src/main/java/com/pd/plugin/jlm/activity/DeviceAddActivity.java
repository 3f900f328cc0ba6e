/*
 * Walks the user through adding Wi-Fi devices in five step panels: an intro, a Wi-Fi name and
 * password form, a countdown search, a result list and a failure page. Starting the search runs an
 * Esptouch provisioning task with the current network's SSID, BSSID and password. It also starts a
 * UDP listener on port 8997 and schedules a one-second timer that counts currentLoadTime down from
 * 40 s. Status packets arrive through the event-bus subscriber receiveDevice, which merges them by
 * MAC into mScanList; the timer and the main-thread handler turn that list into panel changes.
 * Confirming passes the checked devices to AddPDCZDeviceManager, while a QR scan instead parses a
 * JSON payload and stores an AP device in the app setting.
 */
package com.pd.plugin.jlm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pd.R;
import com.pd.engine.AppEngine;
import com.pd.plugin.jlm.adapter.DeviceAddListAdapter;
import com.pd.jlm.common.Utils;
import com.pd.plugin.jlm.entity.Cmd;
import com.pd.plugin.jlm.entity.DeviceScanResult;
import com.pd.plugin.jlm.esptouch.EsptouchTask;
import com.pd.plugin.jlm.esptouch.IEsptouchResult;
import com.pd.plugin.jlm.esptouch.IEsptouchTask;
import com.pd.plugin.jlm.network.ProtocolUdpController;
import com.pd.plugin.jlm.network.UdpHandleThread;
import com.pd.plugin.jlm.protocol.AddPDCZDeviceManager;
import com.pd.plugin.jlm.protocol.CmdStatusEntity;
import com.pd.plugin.jlm.protocol.ProtocolEntity;
import com.pd.plugin.jlm.view.AddDeviceStepView;
import com.pd.util.BusProvider;
import com.pd.util.DensityUtils;
import com.pd.util.DeviceUtils;
import com.pd.util.GsonUtils;
import com.pd.jlm.util.NetworkUtil;
import com.pd.util.SharePerenceUtils;
import com.pd.cowoutletplugin.util.StringUtils;
import com.pd.cowoutletplugin.util.ToastUtils;
import com.pd.util.WIFIAdmin;
import com.pd.widget.D5HomeCoder;
import com.pd.widget.MipcaActivityCaptures;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Every button registered in initListener routes to onClick, which tells them apart by view id, so
 * a new button needs both a listener registration and a branch there.
 */
public class DeviceAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for ApDeviceAddActivity; when that screen returns RESULT_OK with isAp set, this
     * screen closes too.
     */
    private static final int REQ_AP = 333;

    /**
     * Request code for the QR scanner; its "result" extra is decrypted and parsed as JSON in
     * onActivityResult.
     */
    private static final int SCANNIN_GREQUEST_CODE = 101;

	/**
	 * Message code for removing one device by MAC (carried in obj) from both the scan list and the
	 * adapter's checked list; arg1 of 1 asks for the "bound" toast.
	 */
	public static final int removeAddSuccessedDevice = 0x2001;

    View mBack, ivScan;
    View mNext, btnFailed, btnGo, mStartAdd, btnOk;
    TextView findingTv, tvWifiTip, tvResult1, tvTip0, tvTip1, tvTip00,tvFailedTip3,tvResult;
    /**
     * Search window in milliseconds. The timer subtracts 1000 after each tick, so ticks see 40000,
     * 39000, … and the run that sees 0 comes about 40 s after the search starts.
     */
    long addOutTime = 40 * 1000;
    EditText mWifi;
    EditText mWifiPsd;
    View mStepFirstLL, mStepSecondLL, mStepThirdLL, mStepFourLL,
            mStepFiveLL;
    AddDeviceStepView mStepView;
    ListView mListView;
    ProgressBar mProgressBar;
    DeviceAddListAdapter mAddListAdapter;

    /**
     * Replaced by the adapter's own checked list each time addDevice runs.
     */
    List<DeviceScanResult> mChoosedList;

    //所加设备
    AddPDCZDeviceManager addPDCZDeviceManager;
    /**
     * Created once on port 8997 and started in startUdpServer; stopReadConfig pauses and
     * interrupts it.
     */
    UdpHandleThread udpHandleThread;


    TextView tvFailed;
    /**
     * ssidString comes from the connected network; sspwdString comes from the password saved for
     * that SSID, or from the form when the search starts.
     */
    String ssidString, sspwdString;


    /**
     * Remaining search time in ms. The timer thread decrements it; the handler reads it for the
     * countdown text, and putOrNot reads it to decide whether it must trigger a redraw itself.
     */
    long currentLoadTime = addOutTime;
    Timer mTimer;
    /**
     * Message codes posted to handler by timerTask and putOrNot; each one maps to a single case in
     * handleMessage.
     */
    final int findingDevice = 0x9000;
    final int findingDeviceError = 0x4000;
    final int findingDeviceSuccess = 0x1000;
	final int findingDeviceRefresh = 0x7700;// 刷新界面
    final int findingDeviceTimeOut = 0x2000;// 倒计时结束
    final int findingDeviceTimeComplete = 0x6666;// 倒计时完全结束



    /**
     * Drops every pending message and posted Runnable on handler, including the delayed re-enable
     * of btnOk posted by addDevice.
     */
    public void removeMsg() {
        handler.removeCallbacksAndMessages(null);
    }

    public int getLayoutResId() {
        return R.layout.activity_device_add_lib;
    }

    @Override
    protected void init() {
        super.init();
        initView();
        initListener();
        initData();
        addPDCZDeviceManager = new AddPDCZDeviceManager(DeviceAddActivity.this, handler);
    }

    @Override
    protected void onResume() {
        // Re-reading the network here lets the SSID and saved password fields follow the current
        // connection each time the screen comes back to the front.
        super.onResume();
        updateWifiInfo();
    }

    private void initData() {
        //检测wifi状态
        checkWifi();

        mScanList = new ArrayList<DeviceScanResult>();
        mChoosedList = new ArrayList<DeviceScanResult>();
        // The adapter wraps mScanList itself, so changes made to that list show up after
        // notifyDataSetChanged without building a new adapter.
        mAddListAdapter = new DeviceAddListAdapter(mContext, mScanList);
        mListView.setAdapter(mAddListAdapter);

        mStepView.setStep(0);

        updateWifiInfo();

        tvFailedTip3.setText(Html.fromHtml(mResources.getString(R.string.add_device_failed_tip3)));

        handleFontSize();


    }

    /**
     * Picks the signal tip: on Wi-Fi with RSSI of -50 or more, tip0 (e.g. -45); on Wi-Fi with
     * weaker RSSI, tip1 (e.g. -60); off Wi-Fi, tip2.
     */
    private void checkWifi() {
        if (NetworkUtil.isWifi(mContext)) {
            if (WIFIAdmin.getRssi() >= -50) {
                tvWifiTip.setText(getResources().getString(R.string.add_wifi_tip0));
            } else if (WIFIAdmin.getRssi() < -50) {
                tvWifiTip.setText(getResources().getString(R.string.add_wifi_tip1));
            }
        } else {
            tvWifiTip.setText(getResources().getString(R.string.add_wifi_tip2));
        }

    }

    /**
     * The SSID field is only overwritten when a non-empty SSID was read, so text the user typed
     * survives an empty lookup; the password field is always replaced by the stored value for that
     * SSID.
     */
    private void updateWifiInfo() {
        ssidString = DeviceUtils.getWifiSSID(mContext);
        sspwdString = SharePerenceUtils.getWifiPassWithSSID(mContext, ssidString);
        if (!ssidString.isEmpty()) {
            mWifi.setText(ssidString);
        }
        mWifiPsd.setText(sspwdString);
    }

    /**
     * Enlarges fixed character ranges of three tip strings with absolute 24 dp or 22 dp spans. The
     * ranges are chosen by the app language setting (1 or 2), or, for any other setting, by
     * whether the system language ends in "zh" or "en"; other languages get no enlarged text. The
     * offsets are hard-coded against the string resources, so editing those strings means
     * recomputing them, and an end past the string length makes setSpan throw.
     */
    private void handleFontSize() {

        Configuration config = getBaseContext().getResources().getConfiguration();

        SpannableString span1 = new SpannableString(getResources().getString(R.string.add_device_tip1));

        if (AppEngine.getInstance().getSetting().getLanguage() == 1) {

            // With SPAN_EXCLUSIVE_EXCLUSIVE, the range 2..4 covers the characters at index 2 and 3
            // only.
            span1.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(this, 24)), 2, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (AppEngine.getInstance().getSetting().getLanguage() == 2) {

            span1.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(this, 24)), 6, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {

            // Language setting 1 shares its ranges with a "zh" system locale, and setting 2 shares
            // its ranges with an "en" locale.
            if (Locale.getDefault().getLanguage().endsWith("zh")) {

                span1.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(this, 24)), 2, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (Locale.getDefault().getLanguage().endsWith("en")) {

                span1.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(this, 24)), 6, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        tvTip1.setText(span1);



        // Two separate ranges of the same string are enlarged, e.g. 7..9 and 14..16 for the
        // Chinese text.
        SpannableString span0 = new SpannableString(getResources().getString(R.string.add_device_tip0));

        if (AppEngine.getInstance().getSetting().getLanguage() == 1) {

            span0.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(this, 22)), 7, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span0.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(this, 22)), 14, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (AppEngine.getInstance().getSetting().getLanguage() == 2) {

            span0.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(this, 22)), 28, 39, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span0.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(this, 22)), 47, 52, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {

            if (Locale.getDefault().getLanguage().endsWith("zh")) {

                span0.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(this, 22)), 7, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span0.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(this, 22)), 14, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (Locale.getDefault().getLanguage().endsWith("en")) {

                span0.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(this, 22)), 28, 39, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span0.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(this, 22)), 47, 52, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        tvTip0.setText(span0);



        SpannableString span00 = new SpannableString(getResources().getString(R.string.add_device_tip00));

        if (AppEngine.getInstance().getSetting().getLanguage() == 1) {

            span00.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(this, 22)), 20, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span00.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(this, 22)), 27, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (AppEngine.getInstance().getSetting().getLanguage() == 2) {

            span00.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(this, 22)), 51, 62, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span00.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(this, 22)), 72, 83, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {

            if (Locale.getDefault().getLanguage().endsWith("zh")) {

                span00.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(this, 22)), 20, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span00.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(this, 22)), 27, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (Locale.getDefault().getLanguage().endsWith("en")) {

                span00.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(this, 22)), 51, 62, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span00.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(this, 22)), 72, 83, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        tvTip00.setText(span00);
    }

    private void initListener() {
        mBack.setOnClickListener(this);
        ivScan.setOnClickListener(this);

        mStartAdd.setOnClickListener(this);
        btnGo.setOnClickListener(this);

        mNext.setOnClickListener(this);

        btnFailed.setOnClickListener(this);
        btnOk.setOnClickListener(this);

    }

    /**
     * Most views are looked up inside their own step panel, so their ids only need to be unique
     * within that panel; tvWifiTip and tvTip1 are looked up in the whole layout.
     */
    private void initView() {

        mBack = findViewById(R.id.iv_back);
        ivScan = findViewById(R.id.ivScan);

        mStepView = (AddDeviceStepView) findViewById(R.id.stepview);

        mStepFirstLL = findViewById(R.id.step_first);
        mStepSecondLL = findViewById(R.id.step_second);
        mStepThirdLL = findViewById(R.id.step_third);
        mStepFourLL = findViewById(R.id.step_four);
        mStepFiveLL = findViewById(R.id.step_five);

        mStartAdd = mStepFirstLL.findViewById(R.id.btn_start);

        tvTip0 = (TextView) mStepFirstLL.findViewById(R.id.tvTip0);
        tvTip00 = (TextView) mStepFirstLL.findViewById(R.id.tvTip00);
        mStartAdd = mStepFirstLL.findViewById(R.id.btn_start);
        btnGo = mStepFirstLL.findViewById(R.id.btnGo);


        mWifi = (EditText) mStepSecondLL.findViewById(R.id.tvSsid);
        mWifiPsd = (EditText) mStepSecondLL.findViewById(R.id.sspwd);

        mNext = mStepSecondLL.findViewById(R.id.btn_add_device);

        // 当前步骤
        findingTv = (TextView) mStepThirdLL.findViewById(R.id.tv_finding);
        tvResult = (TextView) mStepFourLL.findViewById(R.id.tvResult);
        tvResult1 = (TextView) mStepFourLL.findViewById(R.id.tvResult1);
        mListView = (ListView) mStepFourLL.findViewById(R.id.listView);
        mProgressBar = (ProgressBar) mStepFourLL.findViewById(R.id.progress);

        btnOk = mStepFourLL.findViewById(R.id.btn_ok);

        tvFailed = (TextView) mStepFiveLL.findViewById(R.id.tvFailed);
        tvFailedTip3 = (TextView) mStepFiveLL.findViewById(R.id.tvFailedTip3);
        btnFailed = mStepFiveLL.findViewById(R.id.btnFailed);


        tvWifiTip = (TextView) findViewById(R.id.tvWifiTip);
        tvTip1 = (TextView) findViewById(R.id.tvTip1);

    }

    /**
     * Devices found in the current search, kept unique by MAC regardless of letter case; the
     * adapter displays this same list, and the timer thread reads its size.
     */
    List<DeviceScanResult> mScanList;

    /**
     * Linear search returning the index of the first entry whose MAC matches ignoring case, or -1;
     * e.g. "AA:BB…" matches a stored "aa:bb…".
     */
    private int judgeContain(DeviceScanResult scanResult) {
        int size = mScanList.size();
        int position = -1;
        for (int i = 0; i < size; i++) {
            if (scanResult.getMac().equalsIgnoreCase(mScanList.get(i).getMac())) {
                position = i;
                break;
            }
        }
        return position;

    }

    /**
     * A new MAC is appended. For a known MAC only the status is replaced, so the IP, lock flag and
     * type from the first report are kept.
     */
    private void putOrNot(DeviceScanResult scanResult) {
        int position = judgeContain(scanResult);
        if (position == -1) {
            mScanList.add(scanResult);
        } else {
            DeviceScanResult oldDevice = mScanList.get(position);
            oldDevice.setStatus(scanResult.getStatus());
            mScanList.set(position, oldDevice);
        }

        // While the countdown runs, the timer's once-a-second success message redraws the list.
        // Once it has reached zero the timer is cancelled, so each update here must post its own
        // refresh.
        if (currentLoadTime <= 0) {
            //重新设置
            handler.obtainMessage(findingDeviceRefresh).sendToTarget();
        }

    }

    /**
     * Removal goes through the handler so that the list and adapter change only on the main
     * thread; arg1 = 1 requests the toast.
     */
    private void deleteDevice(String mac) {
        Message msg = Message.obtain();
        msg.what = removeAddSuccessedDevice;
        msg.arg1 = 1;
        msg.obj = mac;
        handler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case removeAddSuccessedDevice: {
                    int position = -1;
                    int clickPosition = -1;
                    String mac = (String) msg.obj;
                    // The MAC is looked up separately in the scan list and in the checked list, so
                    // a device missing from one is still removed from the other.
                    for (int i = 0; i < mScanList.size(); i++) {
                        if (mScanList.get(i).getMac().equalsIgnoreCase(mac)) {
                            position = i;
                            break;
                        }
                    }

                    for (int i = 0; i < mAddListAdapter.getCheckedList().size(); i++) {
                        if (mAddListAdapter.getCheckedList().get(i).getMac().equalsIgnoreCase(mac)) {
                            clickPosition = i;
                            break;
                        }
                    }

                    if (position != -1) {
                        mScanList.remove(position);
                    }

                    if (clickPosition != -1) {
                        mAddListAdapter.getCheckedList().remove(clickPosition);
                    }

                    // The second result line is shown only while at least one device remains.
                    if (mScanList.size() > 0) {
                        tvResult1.setVisibility(View.VISIBLE);
                    } else {
                        tvResult1.setVisibility(View.GONE);
                    }
                    tvResult.setText(String.format(getResources()
                            .getString(R.string.add_device_tip6), mScanList.size()));
                    // The toast appears only when the MAC was really in the scan list; a repeat
                    // report for a device already removed changes nothing visible.
                    if (msg.arg1 == 1 && position != -1) {
                        ToastUtils.showText(DeviceAddActivity.this, R.string.device_bind3);
                    }
                    mAddListAdapter.notifyDataSetChanged();
                    break;
                }
                case findingDevice:
                    // Shows whole seconds left, e.g. 37000 ms is shown as 37.
                    findingTv.setText(String.format(getResources()
                            .getString(R.string.add_ing), currentLoadTime / 1000));
                    break;
                // Sent only when the countdown ends with no device found; the search panel is
                // replaced by the failure panel.
                case findingDeviceError:
                    mStepThirdLL.setVisibility(View.GONE);
                    mStepFiveLL.setVisibility(View.VISIBLE);
                    tvFailed.setText(getResources()
                            .getString(R.string.find_no_device));
                    break;
                // Sent on every tick while at least one device is known, so the result panel
                // appears early and its counts refresh each second while the progress bar keeps
                // running.
                case findingDeviceSuccess:
                    mStepThirdLL.setVisibility(View.GONE);
                    mStepFourLL.setVisibility(View.VISIBLE);

                    int size = mScanList.size();

                    tvResult.setText(String.format(getResources()
                             .getString(R.string.add_device_tip6), size));

                    tvResult1.setText(String.format(getResources()
                            .getString(R.string.add_device_tip60), size));

                    mAddListAdapter.notifyDataSetChanged();
                    break;
                case findingDeviceRefresh:
                    // Same result panel as the success case, but used once the countdown is over,
                    // so the progress bar is hidden and the secondary line follows the list size.
                    mStepThirdLL.setVisibility(View.GONE);
                    mStepFourLL.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);

                    tvResult.setText(String.format(getResources()
                            .getString(R.string.add_device_tip6), mScanList.size()));
                    if (mScanList.size() > 0) {
                        tvResult1.setVisibility(View.VISIBLE);
                    } else {
                        tvResult1.setVisibility(View.GONE);
                    }
                    mAddListAdapter.notifyDataSetChanged();
                    break;
                // When the countdown ends with devices found, the timer sends both TimeOut and
                // TimeComplete; each only hides the progress bar.
                case findingDeviceTimeOut:
                    mProgressBar.setVisibility(View.GONE);
                    break;
                case findingDeviceTimeComplete:
                    mProgressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Runs on the Timer's thread, first right away and then every second. It checks the remaining
     * time before subtracting 1000. Trace: the first run sees 40000 and posts findingDevice (shown
     * as 40); the run that sees 0 posts the end messages and cancels the timer.
     */
    TimerTask timerTask = new TimerTask() {

        @Override
        public void run() {
            if (currentLoadTime <= 0) {
                if (mScanList.size() == 0) {
                    handler.sendEmptyMessage(findingDeviceError);
                } else {
                    handler.sendEmptyMessage(findingDeviceTimeOut);
                }

                // Posted whether or not devices were found, after the error or timeout message.
                handler.sendEmptyMessage(findingDeviceTimeComplete);
                mTimer.cancel();
            } else {
                // 显示搜索到的数量
                if (mScanList.size() > 0) {
                    handler.sendEmptyMessage(findingDeviceSuccess);
                } else {
                    handler.sendEmptyMessage(findingDevice);
                }
            }
            // Also runs on the final tick, leaving the value at -1000, so putOrNot's "<= 0" test
            // stays true for the rest of the screen's life.
            currentLoadTime -= 1000;
        }
    };

    private void startConfig() {
        // Provisioning is launched before the listener, and both start in the same click.
        startLinkConfig();
        startUdpServer();
    }

    @Subscribe
    public void receiveDevice(ProtocolEntity entity) {
        if (!entity.isOutTime() && iStep != Step.Step_Finish) {
            boolean isError = entity.getFlagIsError();
            boolean isUsed = entity.getFlagIsUsed();

            if (!isError && entity.getCmd() == Cmd.status.num()) {
                if (!isUsed) {
                    if (entity.getType() == ProtocolEntity.TYPE_DEVICE) {
                        CmdStatusEntity cmdStatusEntity = new CmdStatusEntity();
                        // The packet body is decoded from offset 0 into the status object stored
                        // with the device.
                        cmdStatusEntity.setBytes(entity.getBody(), 0);
                        DeviceScanResult device = new DeviceScanResult();
                        device.setIp(entity.getDeviceIp());
                        device.setMac(entity.getSrcMac());
                        device.setStatus(cmdStatusEntity);
                        device.setDeviceType(entity.getType());
                        device.setLocked(entity.getFlagIsBound());
                        putOrNot(device);
                    }

                } else {
                    // A device reporting itself as used is removed with the "bound" toast, so it
                    // can no longer be selected.
                    deleteDevice(entity.getSrcMac());
                }
            }

        }
    }

    private void startUdpServer() {

        // Existing protocol controllers are cleared before the listener starts on port 8997.
        ProtocolUdpController.removeAllController();
        if (udpHandleThread == null) {
            udpHandleThread = new UdpHandleThread(8997);
        }
        udpHandleThread.start();
    }

    private void startLinkConfig() {
        boolean isSsidHidden = false;
        // A non-empty password typed in the form replaces the loaded one and is saved under the
        // current SSID; an empty field leaves the previously loaded password in use.
        if (mWifiPsd.getText() != null) {
            String psdString = mWifiPsd.getText().toString();
            if (!StringUtils.isNull(psdString)) {
                sspwdString = psdString;
                SharePerenceUtils.saveWifiSSIDAndPass(mContext,
                        ssidString, sspwdString);
            }
        }

        if (DeviceUtils.isWifiHiddenSSID(mContext)) {
            isSsidHidden = true;
        }

        // The hidden-SSID flag travels as "YES" or "NO" because every AsyncTask parameter here is
        // a String.
        String ssidHiddenStr = "NO";
        if (isSsidHidden) {
            ssidHiddenStr = "YES";
        }

        // Parameter order is SSID, BSSID, password, hidden flag; doInBackground reads them by
        // those positions.
        new EsptouchAsyncTask().execute(ssidString, DeviceUtils.getWifiBSSID(mContext),
                sspwdString, ssidHiddenStr);
    }

    /**
     * Set on the AsyncTask's worker thread in doInBackground and cleared on the main thread by
     * stopConfig.
     */
    private IEsptouchTask mEsptouchTask;

    /**
     * Runs the blocking Esptouch provisioning on a worker thread and gets its result back on the
     * main thread.
     */
    private class EsptouchAsyncTask extends
            AsyncTask<String, Void, IEsptouchResult> {

        @Override
        protected IEsptouchResult doInBackground(String... params) {
            String apSsid = params[0];
            String apBssid = params[1];
            String apPassword = params[2];
            String isSsidHiddenStr = params[3];
            boolean isSsidHidden = false;
            if (isSsidHiddenStr.equals("YES")) {
                isSsidHidden = true;
            }
            mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword,
                    isSsidHidden, DeviceAddActivity.this);
            IEsptouchResult result = mEsptouchTask.executeForResult();
            return result;
        }

        @Override
        protected void onPostExecute(IEsptouchResult result) {
            // A failed or cancelled provisioning run interrupts and clears the task through
            // stopConfig.
            if (!result.isCancelled()) {
                if (result.isSuc()) {
                    DeviceScanResult deviceScanResult = new DeviceScanResult();
                    deviceScanResult.setMac(result.getBssid());
                    deviceScanResult.setIp(result.getInetAddress()
                                    .getHostAddress()
                    );
                } else {
                    System.err.println("Esptouch fail");
                    stopConfig();
                }
            } else {
                System.err.println("esptouch is canceled");
                stopConfig();
            }
        }
    }

    /**
     * The null check lets onPostExecute, addDevice and onDestroy all call this, in any order and
     * more than once.
     */
    private void stopConfig() {
        if (mEsptouchTask != null) {
            mEsptouchTask.interrupt();
            mEsptouchTask = null;
        }
    }

    //停止读取
    private void stopReadConfig() {
        // Does nothing before the first search has created the listener.
        if (udpHandleThread != null) {
            // Paused first: the interrupted thread still posts the datagram that wakes it, which
            // would reach a later add screen beside that screen's own.
            udpHandleThread.setPause(true);
            udpHandleThread.interrupt();
        }

    }

    /**
     * Step_Scan accepts search results; Step_Finish is set when the user confirms and makes
     * receiveDevice ignore later packets.
     */
    public enum Step {
        Step_Scan, Step_Finish
    }

    private Step iStep = Step.Step_Scan;

    private void toStart() {
        // Moves from the intro panel to the Wi-Fi form and sets the step indicator to 1.
        mStepView.setStep(1);
        mStepFirstLL.setVisibility(View.GONE);
        mStepSecondLL.setVisibility(View.VISIBLE);
    }

    private void toNext() {
        // The Timer is created lazily, and the shared timerTask is scheduled with no delay and a
        // one-second period as soon as provisioning and the listener start.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        startConfig();
        mTimer.schedule(timerTask, 0, 1000);
        mStepView.setStep(2);
        mStepSecondLL.setVisibility(View.GONE);
        mStepThirdLL.setVisibility(View.VISIBLE);
    }

    // 添加设备,
    private void addDevice() {
        // 停止搜索
        stopConfig();
		// Without a network nothing is added: the busy bar is hidden and the step goes back to
		// Step_Scan, so search packets are accepted again.
		if (!NetworkUtil.isNetworkAvailable(mContext)) {
            ToastUtils.showText(mContext, mResources.getString(R.string.device_comm_err));
            missBar();
            iStep = Step.Step_Scan;
        } else {

            // The adapter's checked list becomes the selection; only a non-empty selection goes to
            // the manager.
            mChoosedList = mAddListAdapter.getCheckedList();
            if (mChoosedList != null && mChoosedList.size() > 0) {
                // The button is disabled for 4 s only if it was clickable, so taps during that
                // window do not post another re-enable; the Runnable restores both the click state
                // and the normal background.
                if (btnOk.isClickable()) {
                    btnOk.setClickable(false);
                    // 4s后恢复可点击
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btnOk.setClickable(true);
                            btnOk.setBackgroundResource(R.drawable.add_go_normal);
                        }
                    }, 4000);
                }
                btnOk.setBackgroundResource(R.drawable.add_go_down);
                addPDCZDeviceManager.setDeviceList(mChoosedList);
            } else {
                // An empty selection also resets the step to Step_Scan so the list keeps updating.
                missBar();
                ToastUtils.showText(mContext, mResources.getString(R.string.choose_device_tip));
                iStep = Step.Step_Scan;
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Branches compare the clicked view's id.
        int i = v.getId();
        if (i == R.id.iv_back) {
            finish();

            // 扫一扫
        } else if (i == R.id.ivScan) {
            // The scan icon is guarded against repeat taps for 3000 ms before the scanner opens.
            Utils.avoidDuplicateSubmit(findViewById(R.id.ivScan), 3000);
            Intent intent = new Intent();
            intent.setClass(DeviceAddActivity.this, MipcaActivityCaptures.class);
            // 清空栈顶的activity并把它设为新activity
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, SCANNIN_GREQUEST_CODE);

        } else if (i == R.id.btn_start) {//开始，下一步添加
            iStep = Step.Step_Scan;
            // Moving on requires Wi-Fi; without it a tip is shown and the panel stays the same.
            if (NetworkUtil.isWifi(mContext) == false) {
                ToastUtils.showText(mContext, mResources
                        .getString(R.string.add_device_tip2));
            } else {

                String bssidString = DeviceUtils
                        .getWifiBSSID(mContext);

                // A BSSID equal to this constant, ignoring case, shows the wifi_denied toast
                // instead of advancing.
                if ("00:00:00:00:00:00".equalsIgnoreCase(bssidString)) {
                    ToastUtils.showText(mContext, mResources
                            .getString(R.string.wifi_denied));
                } else {
                    toStart();
                }
            }
         } else if (i == R.id.btnGo) {
            // The AP flow returns through onActivityResult with REQ_AP.
            Intent intent = new Intent(mContext, ApDeviceAddActivity.class);
            startActivityForResult(intent, REQ_AP);

             /*下一步，去添加*/
        } else if (i == R.id.btn_add_device) {
            toNext();

        } else if (i == R.id.btnFailed) {
            finish();

            // 确认添加
        } else if (i == R.id.btn_ok) {
            // Step_Finish is set before addDevice so that no later packets change the list being
            // submitted; addDevice resets it to Step_Scan if it cannot proceed.
            showBar();
            iStep = Step.Step_Finish;
            addDevice();
            // The busy bar is hidden after 10 s whatever happens to the add; the finally block
            // does it even if the sleep is interrupted, and runOnUiThread keeps the view change on
            // the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(10*1000);
                    }catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                missBar();
                            }
                        });
                    }
                }
            }).start();


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is unregistered only when it was created in init.
        if (addPDCZDeviceManager != null) {
            BusProvider.getInstance().unregister(addPDCZDeviceManager);
        }

        // Interrupts the UDP listener and the provisioning task, cancels the search countdown and
        // unregisters the device manager and the adapter from the event bus.
        stopReadConfig();
        stopConfig();
        if (mTimer != null) {
            mTimer.cancel();
        }
        BusProvider.getInstance().unregister(mAddListAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored for both request codes.
        if (resultCode == RESULT_OK) {
            // A true isAp flag means the device was handled by the AP screen, so this screen
            // closes as well.
            if (requestCode == REQ_AP) {
                // Handle your result from second activity
                boolean isAp = data.getBooleanExtra("isAp", false);
                if (isAp) {
                    finish();
                }
            } else if (requestCode == SCANNIN_GREQUEST_CODE) {
                // The decrypted scan text must be a JSON object with string fields m, s, b and p;
                // a missing field or invalid text throws, is caught below, and nothing is stored.
                Bundle bundle = data.getExtras();
                // 解密扫描到的内容
                String decodeResult = D5HomeCoder.decrypt(bundle.getString("result"));

                try {

                    JSONObject jsonObject = new JSONObject(decodeResult);
                    String m = jsonObject.getString("m");//用户手机号
                    String s = jsonObject.getString("s");//name
                    String b = jsonObject.getString("b");//mac
                    String p = jsonObject.getString("p");//pwd

                    // All four fields must be non-empty; otherwise only the device_add_failed
                    // toast is shown and the screen stays open.
                    if (!m.isEmpty() && !s.isEmpty()
                            && !b.isEmpty() && !p.isEmpty()) {
                        //开始添加设备
                        List<DeviceScanResult> deviceScanResults = new ArrayList<>();
                        // Stored AP devices are read back from the setting as a JSON list; a null
                        // or empty result skips the merge and creates a single new entry.
                        String items = AppEngine.getInstance().getSetting().getApDevice();
                        Gson gson = new Gson();
                        List<DeviceScanResult> productItems = gson.fromJson(items,
                                new TypeToken<LinkedList<DeviceScanResult>>() {
                                }.getType());
                        if (productItems != null && productItems.size() > 0) {
                            for (DeviceScanResult device : productItems) {
                                // The list written back below is rebuilt from all these entries,
                                // so stored entries with another product id or model type keep
                                // their saved data.
                                deviceScanResults.add(device);
                            }

                            boolean isExist = false;
                            int existNum = 0;
                            for (int i=0; i<deviceScanResults.size(); i++) {
                                // An AP door (product 4, model 1) with the same BSSID, ignoring
                                // case, is updated in place instead of being added a second time.
                                DeviceScanResult device = deviceScanResults.get(i);
                                // Only an entry with product id 4, model type 1 and a matching
                                // BSSID counts as the same device; the first such entry is used.
                                if (device.getProductId() == 0x04 && device.getModelType() == 1//插座类型4
                                        && device.getBssid().equalsIgnoreCase(b)) {
                                    isExist = true;
                                    existNum = i;
                                    break;
                                }
                            }

                            if (isExist) {
                                //已经存在 更新mac地址
                                deviceScanResults.get(existNum).setModelType(1);
                                // On a match, name, SSID, MAC and BSSID are all set from the
                                // scanned s and b, and the password from p.
                                deviceScanResults.get(existNum).setNickName(s);
                                deviceScanResults.get(existNum).setSsid(s);
                                deviceScanResults.get(existNum).setMac(b);
                                deviceScanResults.get(existNum).setBssid(b);
                                deviceScanResults.get(existNum).setProductId(0x04);

                                // The entry is marked locked only when the scanned phone number
                                // equals the app's current phone number.
                                if (AppEngine.getInstance().getPhoneNum().equals(m)) {
                                    deviceScanResults.get(existNum).setLocked(true);
                                } else {
                                    deviceScanResults.get(existNum).setLocked(false);
                                }

                                deviceScanResults.get(existNum).setPassword(p);

                            } else {
                                // With no match, a new entry with the same fields is appended
                                // after the existing ones.
                                DeviceScanResult da = new DeviceScanResult();
                                da.setModelType(1);
                                da.setNickName(s);
                                da.setSsid(s);
                                da.setMac(b);
                                da.setBssid(b);

                                da.setProductId(0x04);

                                if (AppEngine.getInstance().getPhoneNum().equals(m)) {
                                    da.setLocked(true);
                                } else {
                                    da.setLocked(false);
                                }

                                da.setPassword(p);
                                deviceScanResults.add(da);
                            }


                        } else {
                            DeviceScanResult da = new DeviceScanResult();
                            da.setModelType(1);
                            da.setNickName(s);
                            da.setSsid(s);
                            da.setMac(b);
                            da.setBssid(b);

                            da.setProductId(0x04);

                            if (AppEngine.getInstance().getPhoneNum().equals(m)) {
                                da.setLocked(true);
                            } else {
                                da.setLocked(false);
                            }

                            da.setPassword(p);
                            deviceScanResults.add(da);
                        }

                        // The whole list is serialized and replaces the stored AP device setting.
                        String data1 = GsonUtils.getInstance().object2JsonString(deviceScanResults);

                        // After storing the list the screen closes, so the success toast outlives
                        // it.
                        ToastUtils.showText(this, R.string.home_add_device_succ);
                        AppEngine.getInstance().getSetting().setApDevice(data1);
                        finish();
                    } else {
                        ToastUtils.showText(this, R.string.device_add_failed);
                    }

                } catch (Exception e) {
                    // Any exception in parsing or storing is only printed; the screen stays open
                    // and the setting is left unchanged.
                    e.printStackTrace();
                }

            }
        }

    }

}
