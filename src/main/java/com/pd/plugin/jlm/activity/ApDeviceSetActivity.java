/*
 * Settings screen for one access-point device, filled from the launching intent's extras and from
 * a cached JSON list of such devices kept in app settings. It shows firmware version and MAC and
 * lets the user toggle the lock setting, rename, share, change the password or delete the device.
 * Rename and offline delete edit the cached list directly. Password change and online delete send
 * a protocol packet through ProtocolManager, and only act when the device's reply reaches entity()
 * through the event bus. The caller gets the outcome through setResult extras: "nickname" on back,
 * "isDelete" after removal or a password change. Toasts are posted through myHandler.
 */
package com.pd.plugin.jlm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pd.R;
import com.pd.engine.AppEngine;
import com.pd.plugin.jlm.entity.Cmd;
import com.pd.plugin.jlm.entity.DeviceScanResult;
import com.pd.plugin.jlm.network.ProtocolManager;
import com.pd.plugin.jlm.network.TcpKeyObject;
import com.pd.plugin.jlm.protocol.CmdSetPwdEntity;
import com.pd.plugin.jlm.protocol.ErrorCodeInfo;
import com.pd.plugin.jlm.protocol.ProtocolEntity;
import com.pd.plugin.jlm.util.DataHelper;
import com.pd.util.GsonUtils;
import com.pd.cowoutletplugin.util.StringUtils;
import com.pd.cowoutletplugin.util.ToastUtils;
import com.pd.util.WIFIAdmin;
import com.pd.widget.D5HomeCoder;
import com.pd.widget.HAlertDialog;
import com.pd.widget.ModifyNameAlertDialog;
import com.pd.widget.ModifyPwdAlertDialog;
import com.pd.widget.ShareDialog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own clickable rows; entity() is its bus subscriber for device replies.
 */
public class ApDeviceSetActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private RelativeLayout rlRenameDevice;
    private RelativeLayout rlDuang;
    private ImageView ivDuang;
    private TextView tvVersion;
    private LinearLayout llShow;
    private RelativeLayout rlApDel;
    private RelativeLayout rlSetPwd;
    private RelativeLayout rlShare;
    private RelativeLayout rlDeviceDel;
    /**
     * Mirrors the persisted lock setting; the rlDuang click updates this field, the icon and the
     * setting together.
     */
    private boolean isDuang;
    /**
     * Created in initData; it handles only WHAT_TOAST, whose obj carries the toast text.
     */
    private Handler myHandler;
    private static final int WHAT_TOAST = 100;
    private View vApDel;
    private String deviceMac;
    /**
     * Set when the user confirms a valid password. updateApDeviceCache reads it later, when the
     * device acknowledges set_ap_password.
     */
    private String newPwd;
    private boolean isBind;
    private String ssid;
    private String pwd;
    private String deviceIp;
    private String deviceNickname;
    private String bssid;
    /**
     * From the intent; it gates password change and picks whether delete goes to the device or
     * stays local.
     */
    private boolean isOnline;
    private TextView tvMac;
    /**
     * Replaced in initData by the list parsed from settings. Rename and removal edit it and write
     * the whole list back as JSON.
     */
    private List<DeviceScanResult> apList = new ArrayList<DeviceScanResult>();
    private String version;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_ap_device_set;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because initData writes text, icons and visibility into the
        // views it looks up.
        initView();
        initData();
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        tvMac = (TextView) findViewById(R.id.tvMac);
        rlRenameDevice = (RelativeLayout) findViewById(R.id.rlRenameDevice);
        rlDuang = (RelativeLayout) findViewById(R.id.rlDuang);
        ivDuang = (ImageView) findViewById(R.id.ivDuang);
        llShow = (LinearLayout) findViewById(R.id.llShow);
        rlApDel = (RelativeLayout) findViewById(R.id.rlApDel);
        vApDel = findViewById(R.id.vApDel);
        rlSetPwd = (RelativeLayout) findViewById(R.id.rlSetPwd);
        rlShare = (RelativeLayout) findViewById(R.id.rlShare);
        rlDeviceDel = (RelativeLayout) findViewById(R.id.rlDeviceDel);
        ivBack.setOnClickListener(this);
        rlRenameDevice.setOnClickListener(this);
        rlDuang.setOnClickListener(this);
        rlSetPwd.setOnClickListener(this);
        rlShare.setOnClickListener(this);
        rlDeviceDel.setOnClickListener(this);
        rlApDel.setOnClickListener(this);
    }

    private void initData() {
        isDuang = AppEngine.getInstance().getSetting().getIsDuang();
        deviceMac = getIntent().getStringExtra("deviceMac");
        version = getIntent().getStringExtra("deviceVersion");
        deviceNickname = getIntent().getStringExtra("deviceNickname");
        deviceIp = getIntent().getStringExtra("deviceIp");
        bssid = getIntent().getStringExtra("bssid");
        ssid = getIntent().getStringExtra("ssid");
        pwd = getIntent().getStringExtra("pwd");
        isBind = getIntent().getBooleanExtra("isBind", false);
        isOnline = getIntent().getBooleanExtra("deviceIsonline", false);
        String apDevice = AppEngine.getInstance().getSetting().getApDevice();
        Gson gAp = new Gson();
        // The cached list is stored as a JSON array of DeviceScanResult and read back as a
        // LinkedList.
        apList = gAp.fromJson(apDevice, new TypeToken<LinkedList<DeviceScanResult>>() {
        }.getType());
        if (version != null && !version.isEmpty()) {
            // Only the text before the first space is shown, so "2.1 build" displays "2.1"; a
            // version without a space is shown whole.
            int versionEnd = version.indexOf(" ");
            tvVersion.setText(getResources().getString(R.string.device_firmware_ver)
                    + version.substring(0, versionEnd < 0 ? version.length() : versionEnd));
        } else {
            tvVersion.setText(getResources().getString(R.string.device_firmware_ver_error));
        }
        tvMac.setText(getResources().getString(R.string.device_mac) + deviceMac);
        ivDuang.setBackgroundResource((isDuang ? R.drawable.device_locked : R.drawable.device_unlocked));
        // isBind chooses between the llShow group and the rlApDel row with its divider; exactly
        // one of the two is visible.
        if (isBind) {
            llShow.setVisibility(View.VISIBLE);
            rlApDel.setVisibility(View.GONE);
            vApDel.setVisibility(View.GONE);
        } else {
            llShow.setVisibility(View.GONE);
            rlApDel.setVisibility(View.VISIBLE);
            vApDel.setVisibility(View.VISIBLE);
        }

        myHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_TOAST:
                        ToastUtils.showText(ApDeviceSetActivity.this, (String) msg.obj);
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rlRenameDevice) {
            toRename();
        } else if (id == R.id.ivBack) {
            // Returns the nickname with RESULT_OK; it may have been changed by toRename during
            // this visit.
            Intent intent = new Intent();
            intent.putExtra("nickname", deviceNickname);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (id == R.id.rlDuang) {
            // Icon, persisted setting and field are flipped together so that reopening the screen
            // shows the same state.
            if (isDuang) {
                ivDuang.setBackgroundResource(R.drawable.device_unlocked);
                AppEngine.getInstance().getSetting().setIsDuang(false);
                isDuang = false;
            } else {
                ivDuang.setBackgroundResource(R.drawable.device_locked);
                AppEngine.getInstance().getSetting().setIsDuang(true);
                isDuang = true;
            }
        } else if (id == R.id.rlDeviceDel) {
            toDelete();
        } else if (id == R.id.rlSetPwd) {
            // Only an online device can take the password command, because the change completes
            // only on the device's reply.
            if (isOnline) {
                toChangePwd();
            } else {
                ToastUtils.showText(this, getResources().getString(R.string.jgm_device_error) + getResources().getString(R.string.jgm_device_no_setpwd));
            }
        } else if (id == R.id.rlShare) {
            ShareDialog shareDialog = new ShareDialog(this);
            // The payload holds the phone number (m), ssid (s), bssid (b) and password (p). A
            // JSONException is only printed, so the QR is built from whatever keys were put.
            JSONObject json = new JSONObject();
            try {
                json.put("m", AppEngine.getInstance().getPhoneNum());
                json.put("s", ssid);
                json.put("b", bssid);
                json.put("p", pwd);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The JSON text is encrypted with D5HomeCoder before it becomes the QR content.
            String encrypted = D5HomeCoder.encrypt(json.toString());
            shareDialog.creatQR(encrypted);
            shareDialog.show();
        } else if (id == R.id.rlApDel) {
            // Removal here is local only; no packet is sent to the device.
            final HAlertDialog dialog1 = new HAlertDialog(this);
            dialog1.setMessage(R.string.device_online_del_tip1);
            dialog1.setLeftButton(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();
                }
            });
            dialog1.setRightButton(R.string.device_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    apListRemove();
                    dialog1.dismiss();
                }
            });
            dialog1.show();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Opens the password dialog. A valid entry sends set_ap_password to the device; an invalid one
     * leaves the dialog open and shows a length error.
     */
    private void toChangePwd() {
        final ModifyPwdAlertDialog pwdDialog = new ModifyPwdAlertDialog(this);
        pwdDialog.setMessage(R.string.jgm_device_setpwd);
        pwdDialog.setRightButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newPwd = pwdDialog.getPassword();
                // Length is counted in bytes, so 8 to 31 bytes pass. "pass1234" is 8 bytes and
                // passes; a 32-byte password is rejected. A multi-byte character counts once per
                // encoded byte.
                if (newPwd.getBytes().length > 7 && newPwd.getBytes().length < 32) {
                    pwdDialog.dismiss();
                    CmdSetPwdEntity csp = new CmdSetPwdEntity();
                    csp.setPassword(newPwd);
                    ProtocolEntity eoff = new ProtocolEntity();
                    eoff.setSn((byte) 0x01);
                    eoff.setVersion((byte) 5);
                    eoff.setType(ProtocolEntity.TYPE_APP);
                    eoff.setCmd(Cmd.set_ap_password);
                    eoff.setFlag((byte) 0x01);
                    eoff.setSrcMac(AppEngine.getInstance().getPhoneNum());
                    eoff.setDestMac(deviceMac);
                    eoff.setBody(csp.getBytes());
                    eoff.setCheckCode(ProtocolEntity.CHECKCODE);
                    // The checksum is computed from getBytes() after all header and body fields
                    // are set, so changing any earlier field means recomputing it.
                    eoff.setChecksum(ProtocolEntity.countCheckSum(eoff.getBytes()));
                    eoff.setDeviceIp(deviceIp);
                    // Nothing is handled here after sending; success or failure arrives later in
                    // entity().
                    doHandle(eoff);
                } else {
                    myHandler.obtainMessage(WHAT_TOAST, getResources().getString(R.string.jgm_pwd_length_error)).sendToTarget();
                }


            }
        });
        pwdDialog.show();
    }

    /**
     * An empty name is ignored. Otherwise every cached entry whose bssid matches,
     * case-insensitively, takes the new name, the list is saved, and deviceNickname is kept for
     * the back result.
     */
    private void toRename() {
        final ModifyNameAlertDialog emDialog = new ModifyNameAlertDialog(this);
        emDialog.setMessage(R.string.device_rename);
        emDialog.setRightButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emDialog.dismiss();
                String nickName = emDialog.getNickName();
                if (!nickName.isEmpty()) {
                    deviceNickname = nickName;
                    for (int i = 0; i < apList.size(); i++) {
                        if (bssid.equalsIgnoreCase(apList.get(i).getBssid())) {
                            apList.get(i).setNickName(deviceNickname);
                        }
                    }
                    String data = GsonUtils.getInstance().object2JsonString(apList);
                    AppEngine.getInstance().getSetting().setApDevice(data);
                    ToastUtils.showText(ApDeviceSetActivity.this, getResources().getString(R.string.modify_succ));
                }
            }
        });
        emDialog.show();
    }

    /**
     * Online: sends Cmd.init with no body and waits for the reply. Offline: removes the device
     * from the cache at once. The dialog message states which of the two will happen.
     */
    private void toDelete() {
        final HAlertDialog dialog = new HAlertDialog(this);
        if (isOnline) {
            dialog.setMessage(R.string.device_online_del_tip);
        } else {
            dialog.setMessage(R.string.device_offline_del_tip);
        }
        dialog.setLeftButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOnline) {
                    ProtocolEntity eoff = new ProtocolEntity();
                    eoff.setSn((byte) 0x01);
                    eoff.setVersion((byte) 5);
                    eoff.setType(ProtocolEntity.TYPE_APP);
                    eoff.setCmd(Cmd.init);
                    eoff.setFlag((byte) 0x01);
                    eoff.setSrcMac(AppEngine.getInstance().getPhoneNum());
                    eoff.setDestMac(deviceMac);
                    eoff.setBody(null);
                    eoff.setCheckCode(ProtocolEntity.CHECKCODE);
                    eoff.setChecksum(ProtocolEntity.countCheckSum(eoff.getBytes()));
                    eoff.setDeviceIp(deviceIp);
                    doHandle(eoff);
                } else {
                    apListRemove();
                }

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Every packet from this screen goes out with product id 12, port 8997 and an empty server
     * address. The packet's own deviceIp names the target.
     */
    public void doHandle(ProtocolEntity entity) {
        TcpKeyObject keyObject = new TcpKeyObject();
        keyObject.productId = 12;
        keyObject.serverIp = "";
        keyObject.port = 8997;
        ProtocolManager.getInstance().autoMessage(entity, keyObject, true);
    }

    /**
     * Reached from the unbound delete dialog, the offline delete and the device's init reply. It
     * drops cached entries matching this bssid, saves the list, then returns isDelete=true and
     * closes the screen.
     */
    private void apListRemove() {
        for (int i = 0; i < apList.size(); i++) {
            if (bssid.equalsIgnoreCase(apList.get(i).getBssid())) {
                apList.remove(i);
            }
        }
        String data = GsonUtils.getInstance().object2JsonString(apList);
        AppEngine.getInstance().getSetting().setApDevice(data);
        myHandler.obtainMessage(WHAT_TOAST, getResources().getString(R.string.delete_ok)).sendToTarget();
        Intent intent = new Intent();
        intent.putExtra("isDelete", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Receives every ProtocolEntity posted on the bus. Only replies whose formatted source MAC
     * equals deviceMac, ignoring case, are acted on.
     */
    @Subscribe
    public void entity(ProtocolEntity entity) {
        if (StringUtils.formatMac(entity.getSrcMac()).equalsIgnoreCase(deviceMac)) {
            byte cmd = entity.getCmd();
            boolean error = entity.getFlagIsError();
            if (error) {
                // On an error flag, the int read from the start of the body is turned into a
                // message by ErrorCodeInfo and appended to the failure text.
                myHandler.obtainMessage(WHAT_TOAST, this.getString(R.string.device_operate_failed) +
                        ErrorCodeInfo.getError(mContext, DataHelper.bytesToInt(entity.getBody(), 0))).sendToTarget();
            } else if (cmd == Cmd.init.num()) {
                apListRemove();
            } else if (cmd == Cmd.set_ap_password.num()) {
                updateApDeviceCache();
            }
        }
    }

    /**
     * Re-reads the cached list from settings instead of using the field, sets newPwd on the first
     * entry whose bssid equals deviceMac, and saves the list. It then reconnects the phone to ssid
     * with the new password as WPA, returns isDelete=true and closes the screen.
     */
    private void updateApDeviceCache() {
        String apDevice = AppEngine.getInstance().getSetting().getApDevice();
        Gson gAp = new Gson();
        List<DeviceScanResult> apList = gAp.fromJson(apDevice, new TypeToken<LinkedList<DeviceScanResult>>() {
        }.getType());
        if (apList != null && apList.size() > 0) {
            for (DeviceScanResult device : apList) {
                if (deviceMac.equalsIgnoreCase(device.getBssid())) {
                    device.setPassword(newPwd);
                    break;
                }
            }
        }
        String data = GsonUtils.getInstance().object2JsonString(apList);
        AppEngine.getInstance().getSetting().setApDevice(data);
        WIFIAdmin wifi = new WIFIAdmin(this);
        wifi.connect(ssid, newPwd, WIFIAdmin.WifiCipherType.WIFICIPHER_WPA);
        Intent intent = new Intent();
        intent.putExtra("isDelete", true);
        setResult(Activity.RESULT_OK, intent);
        myHandler.obtainMessage(WHAT_TOAST, this.getString(R.string.modify_succ)).sendToTarget();
        finish();
    }

}
