/*
 * Shows the settings screen for one device and sends rename, lock/unlock and delete requests for
 * it. Device data comes from the launch Intent. Clicks either call the HTTP helpers on AppEngine's
 * protocol sender or build a ProtocolEntity and pass it to doHandle. Replies arrive through the
 * Otto @Subscribe methods entity() and onHttpProtocolMessage(), which post UI work to myHandler.
 * isLock is flipped as soon as the user taps and is flipped back when a bind reply fails or times
 * out. Results go back to the caller through setResult extras: nickname, deviceIslock and
 * isDelete.
 */
package com.pd.plugin.jlm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pd.R;
import com.pd.engine.AppEngine;
import com.pd.jlm.common.Utils;
import com.pd.plugin.jlm.entity.Cmd;
import com.pd.plugin.jlm.entity.DeviceScanResult;
import com.pd.plugin.jlm.network.ProtocolManager;
import com.pd.plugin.jlm.network.TcpKeyObject;
import com.pd.plugin.jlm.protocol.ErrorCodeInfo;
import com.pd.plugin.jlm.protocol.ProtocolEntity;
import com.pd.plugin.jlm.protocol.ProtocolUtils;
import com.pd.plugin.jlm.util.CowCons;
import com.pd.plugin.jlm.util.DataHelper;
import com.pd.util.RecodeUtil;
import com.pd.cowoutletplugin.util.StringUtils;
import com.pd.cowoutletplugin.util.ToastUtils;
import com.pd.widget.HAlertDialog;
import com.pd.widget.ModifyNameAlertDialog;
import com.squareup.otto.Subscribe;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备设置.
 */
@SuppressLint("HandlerLeak")
public class DeviceSetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * WHAT_TOAST消息类型.
     */
    private static final int WHAT_TOAST = 100;
    /**
     * WHAT_BIND消息类型.
     */
    private static final int WHAT_BIND = 101;
    /**
     * WHAT_BIND_FAILED消息类型.
     */
    private static final int WHAT_BIND_FAILED = 102;

    /**
     * Filled once from Intent extras in onCreate. Device replies are handled only when formatMac
     * of their address equals deviceMac, ignoring case.
     */
    private String deviceId;
    private String deviceMac;
    private String version;
    private String deviceNickname;
    private String deviceIp;
    private String bssid;
    /**
     * Shared by onClick, entity() and myHandler: set to the requested state on tap, then reverted
     * by entity() if the bind command fails or times out.
     */
    private boolean isLock;
    private boolean isOnline;
    /**
     * Defaults to true when the extra is absent. When false, rename, lock and delete only show a
     * toast that names userphone.
     */
    private boolean canOperate;
    private String userphone;

    /**
     * Created in onCreate with the no-argument constructor, so it runs on the thread that called
     * onCreate. The subscriber methods post toasts and icon updates through it.
     */
    private Handler myHandler;

    private TextView tvMac;
    private TextView tvVersion;

    private ImageView ivDuang;

    private ImageView ivLockDeviceBtn;

    /**
     * Mirrors the persisted Duang setting from AppEngine; the locked drawable stands for "on".
     */
    private boolean isDuang;

    DeviceScanResult device;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_device_set;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // device is used later only by doHandle, for the TCP server address and port.
        device = (DeviceScanResult) getIntent().getSerializableExtra("device");

        deviceId = getIntent().getStringExtra("deviceId");
        deviceMac = getIntent().getStringExtra("deviceMac");
        version = getIntent().getStringExtra("deviceVersion");
        deviceNickname = getIntent().getStringExtra("deviceNickname");
        deviceIp = getIntent().getStringExtra("deviceIp");
        bssid = getIntent().getStringExtra("bssid");
        isLock = getIntent().getBooleanExtra("deviceIslock", false);
        canOperate = getIntent().getBooleanExtra("canOperate", true);
        isOnline = getIntent().getBooleanExtra("deviceIsonline", false);
        userphone = getIntent().getStringExtra("userphone");

        findViewById(R.id.rlRenameDevice).setOnClickListener(this);
        findViewById(R.id.rlDeviceDel).setOnClickListener(this);
        findViewById(R.id.rlLockDeviceBtn).setOnClickListener(this);
        ivLockDeviceBtn = (ImageView) findViewById(R.id.ivLockDeviceBtn);
        ivLockDeviceBtn.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rlDuang).setOnClickListener(this);

        ivDuang = (ImageView) findViewById(R.id.ivDuang);
        tvMac = (TextView) findViewById(R.id.tvMac);
        tvVersion = (TextView) findViewById(R.id.tvVersion);

        ivLockDeviceBtn.setImageResource(!isLock ? R.drawable.device_unlocked : R.drawable.device_locked);
        tvMac.setText(getResources().getString(R.string.device_mac) + deviceMac);

        // A missing or empty version shows the firmware-error string instead of a number.
        if (version == null || version.isEmpty()) {
            tvVersion.setText(getResources().getString(R.string.device_firmware_ver_error));
        }
        else {
            // 只显示空格前的版本号，没有空格时显示全部
            int versionEnd = version.indexOf(" ");
            // Example: "1.2.3 build5" gives versionEnd 5 and shows "1.2.3". "1.2.3" gives -1, so
            // the whole string is shown.
            tvVersion.setText(getResources().getString(R.string.device_firmware_ver)
                    + version.substring(0, versionEnd < 0 ? version.length() : versionEnd));
        }

        isDuang = AppEngine.getInstance().getSetting().getIsDuang();

        // Only the "off" image is set here; when the setting is on, the layout's own background is
        // kept.
        if (!isDuang) {
            ivDuang.setBackgroundResource(R.drawable.device_unlocked);
        }

        if (!isLock) {
            ivLockDeviceBtn.setImageResource(R.drawable.device_unlocked);
        }
        else {
            ivLockDeviceBtn.setImageResource(R.drawable.device_locked);
        }

        // WHAT_TOAST shows msg.obj as a String. WHAT_BIND_FAILED repaints the lock icon from
        // isLock, which entity() has already reverted before posting it.
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_TOAST:
                        ToastUtils.showText(DeviceSetActivity.this, (String) msg.obj);
                        break;
                    case WHAT_BIND:
                        ivLockDeviceBtn.setImageResource(isLock ? R.drawable.device_unlocked : R.drawable.device_locked);
                    case WHAT_BIND_FAILED:
                        ivLockDeviceBtn.setImageResource(isLock ? R.drawable.device_locked : R.drawable.device_unlocked);
                        break;

                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Rename, lock and delete first check canOperate; back and Duang always act.
        switch (v.getId()) {
            case R.id.rlRenameDevice:// 重命名
                if (!canOperate) {
                    ToastUtils.showText(mContext, getResources().getString(R.string.device_bind1) + userphone
                            + getResources().getString(R.string.device_bind2));
                }
                else {
                    toRename();
                }
                break;

            // Returns the possibly renamed nickname and the current lock state, so the caller can
            // refresh its list.
            case R.id.iv_back:
                Intent intent = new Intent();
                intent.putExtra("nickname", deviceNickname);
                intent.putExtra("deviceIslock", isLock);
                setResult(RESULT_OK, intent);
                finish();
                break;

            // Toggles the persisted setting, the local copy and the icon together, so they stay in
            // step.
            case R.id.rlDuang:
                if (isDuang) {
                    ivDuang.setBackgroundResource(R.drawable.device_unlocked);
                    // 设置Duang状态
                    AppEngine.getInstance().getSetting().setIsDuang(false);
                    isDuang = false;
                }
                else {
                    ivDuang.setBackgroundResource(R.drawable.device_locked);
                    // 设置Duang状态
                    AppEngine.getInstance().getSetting().setIsDuang(true);
                    isDuang = true;
                }
                break;

            case R.id.ivLockDeviceBtn:
            case R.id.rlLockDeviceBtn: // 锁定/解锁
                // Lock changes need an online device. isLock and the icon change before any reply,
                // so a later failure must be undone in entity().
                if (isOnline) {
                    if (!canOperate) {
                        ToastUtils.showText(mContext, getResources().getString(R.string.device_bind1) + userphone
                                + getResources().getString(R.string.device_bind2));
                    }
                    else {
                        if (isLock) {
                            // 发送解绑
                            isLock = false;
                            ivLockDeviceBtn.setImageResource(R.drawable.device_unlocked);
                            toLock(false);
                        }
                        else {
                            isLock = true;
                            ivLockDeviceBtn.setImageResource(R.drawable.device_locked);
                            toLock(true);
                        }
                    }
                }
                else {
                    // Sent through myHandler like the other toasts, though onClick already runs on
                    // the UI thread.
                    myHandler.obtainMessage(WHAT_TOAST, getString(R.string.error_offline)).sendToTarget();
                }
                break;

            case R.id.rlDeviceDel:// 删除
                if (!canOperate) {
                    ToastUtils.showText(mContext, getResources().getString(R.string.device_bind1) + userphone
                            + getResources().getString(R.string.device_bind2));
                }
                else {
                    toDelete();
                }
                break;
        }
    }

    /**
     * 处理异步消息.
     * @param entity
     *            协议实体
     */
    @Subscribe
    public void entity(ProtocolEntity entity) {
        // A message whose destination is this device is a request this app sent. If it is a bind
        // request that timed out, the device is marked offline, isLock is reverted and a
        // connection error is shown. A message whose source is this device is a reply. On its
        // error flag, the body's first four bytes are read as an error code.
        if (StringUtils.formatMac(entity.getDestMac()).equalsIgnoreCase(deviceMac)) {
            if (entity.getCmd() == Cmd.bound.num()) {
                if (entity.isOutTime()) {
                    isOnline = false;
                    // Reverses the optimistic toggle from onClick: if the tap set true, this sets
                    // it back to false.
                    isLock = isLock ? false : true;
                    myHandler.obtainMessage(WHAT_TOAST, ErrorCodeInfo.getError(mContext, ErrorCodeInfo.ERR_CONN_SERVER))
                            .sendToTarget();
                    myHandler.obtainMessage(WHAT_BIND_FAILED).sendToTarget();
                }
            }
        }
        else if (StringUtils.formatMac(entity.getSrcMac()).equalsIgnoreCase(deviceMac)) {
            byte cmd = entity.getCmd();
            boolean error = entity.getFlagIsError();
            if (error) {
                myHandler.obtainMessage(
                        WHAT_TOAST,
                        getString(R.string.device_operate_failed)
                                + ErrorCodeInfo.getError(mContext, DataHelper.bytesToInt(entity.getBody(), 0)))
                        .sendToTarget();
                // Only bind failures undo the icon; a failed init (delete) only shows the toast.
                if (cmd == Cmd.bound.num()) {
                    isLock = isLock ? false : true;
                    myHandler.obtainMessage(WHAT_BIND_FAILED).sendToTarget();
                }
            }
            else {
                if (cmd == Cmd.bound.num()) {
                    /** 绑定/解绑成功 */
                    myHandler.obtainMessage(WHAT_TOAST, getString(isLock ? R.string.device_bind_succ : R.string.device_unbind_succ))
                            .sendToTarget();
                    // The log text reads "<bind or unbind text1> <nickname> <text2>". It is
                    // uploaded with handle type 2 and the current time once the bind succeeds.
                    String content;
                    if (isLock) {
                        content = getResources().getString(R.string.device_bind_text1) + " " + deviceNickname + " "
                                + getResources().getString(R.string.device_bind_text2);
                    }
                    else {
                        content = getResources().getString(R.string.device_unbind_text1) + " " + deviceNickname + " "
                                + getResources().getString(R.string.device_bind_text2);
                    }
                    // A successful init reply is the first delete step from toDelete; this branch
                    // then finishes deletion over HTTP.
                    AppEngine.getInstance().getProtocolSendUtil()
                            .uploadDeviceHandle(deviceId, 2, content, Utils.getNowTime());
                }
                else if (cmd == Cmd.init.num()) {
                    // 发送http删除指令
                    AppEngine.getInstance().getProtocolSendUtil().deleteDevice(deviceId, 0);
                }
            }
        }
    }

    /**
     * 选择管理中心实体发送协议.
     */
    public void doHandle(ProtocolEntity entity) {
        // productId is fixed at 12 and the server address comes from the scan result.
        // StringUtils.isUdp, given the bssid, chooses the transport that
        // ProtocolManager.autoMessage uses.
        TcpKeyObject keyObject = new TcpKeyObject();
        keyObject.productId = 12;
        keyObject.serverIp = device.getFirmware_tcp_ip();
        keyObject.port = device.getFirmware_tcp_port();
        ProtocolManager.getInstance().autoMessage(entity, keyObject, StringUtils.isUdp(mContext, bssid));
    }

    /** 发送绑定/解绑指令 */
    private void toLock(boolean is2lock) {
        // The phone number serves as the source address; is2lock true builds a bind command and
        // false an unbind command.
        ProtocolEntity entity = ProtocolUtils.getEntityByLock(deviceIp, AppEngine.getInstance().getPhoneNum(),
                deviceMac, is2lock);
        doHandle(entity);
    }

    /** 重命名 */
    private void toRename() {
        // The nickname is sent to the server, but the caller gets it only after the rename_device
        // reply or on back.
        final ModifyNameAlertDialog emDialog = new ModifyNameAlertDialog(DeviceSetActivity.this);
        emDialog.setMessage(R.string.device_rename);
        emDialog.setRightButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emDialog.dismiss();
                String nickName = emDialog.getNickName();
                // An empty name closes the dialog without sending anything. deviceNickname changes
                // at once, before the server confirms.
                if (!nickName.isEmpty()) {
                    deviceNickname = nickName;
                    AppEngine.getInstance().getProtocolSendUtil().renameDevice(deviceId, nickName);
                }
            }
        });
        emDialog.show();
    }

    /** 删除 */
    private void toDelete() {
        final HAlertDialog dialog = new HAlertDialog(DeviceSetActivity.this);
        // The warning text depends on whether deletion must go through the device first.
        if (isOnline) {
            dialog.setMessage(R.string.device_online_del_tip);
        }
        else {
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
                // Online devices are first sent a Cmd.init command; the HTTP delete follows only
                // when entity() sees a successful init reply. Offline devices are deleted over
                // HTTP straight away.
                if (isOnline) {
                    /* 先反绑定 */
                    ProtocolEntity eoff = new ProtocolEntity();
                    // Header is sequence 1, version 5, flag 1, with no body. The checksum is
                    // computed from getBytes() after these fields are set, so those setters must
                    // come before it.
                    eoff.setSn((byte) 1);
                    eoff.setVersion((byte) 5);
                    eoff.setType(ProtocolEntity.TYPE_APP);
                    eoff.setCmd(Cmd.init);
                    eoff.setFlag((byte) 1);
                    eoff.setSrcMac(AppEngine.getInstance().getPhoneNum());
                    eoff.setDestMac(deviceMac);
                    eoff.setBody(null);
                    eoff.setCheckCode(ProtocolEntity.CHECKCODE);
                    eoff.setChecksum(ProtocolEntity.countCheckSum(eoff.getBytes()));
                    eoff.setDeviceIp(deviceIp);
                    doHandle(eoff);
                }
                else {
                    // 发送http删除指令
                    AppEngine.getInstance().getProtocolSendUtil().deleteDevice(deviceId, 0);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * onPause and onResume only call the superclass.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Handles JSON replies from the HTTP layer. A delete success returns isDelete true and closes
     * the screen. A rename success sets a result with the new nickname but keeps the screen open.
     * Any other status is shown as a server error, looked up by parsing status as an int.
     */
    @Subscribe
    public void onHttpProtocolMessage(JSONObject jsObj) {
        try {
            // Both success branches compare the cmd value to fixed strings; any other command with
            // an OK status is ignored.
            if (jsObj.getString("status").equals(CowCons.PROTOCOL_OK)) {
                if (jsObj.get("cmd").equals("delete_device")) {
                    myHandler.obtainMessage(WHAT_TOAST, getString(R.string.delete_ok)).sendToTarget();
                    Intent intent = new Intent();
                    intent.putExtra("isDelete", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else if (jsObj.get("cmd").equals("rename_device")) {
                    myHandler.obtainMessage(WHAT_TOAST, getString(R.string.modify_succ))
                            .sendToTarget();
                    Intent intent = new Intent();
                    intent.putExtra("isDelete", false); // 重命名
                    intent.putExtra("nickname", deviceNickname);
                    setResult(RESULT_OK, intent);
                }
            }
            else {
                myHandler.obtainMessage(
                        WHAT_TOAST,
                        getString(R.string.server_error)
                                + ":"
                                + RecodeUtil.getStringByCode(this, Integer.parseInt(jsObj.getString("status")),
                                        "")).sendToTarget();
            }
        }
        catch (JSONException e) {
            // Only JSONException, such as a missing status or cmd key, is caught here, and it is
            // just printed.
            e.printStackTrace();
        }
    }

}
