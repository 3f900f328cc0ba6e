/*
 * Asks the phone which permissions it has granted and reads the current Wi-Fi state. Permission
 * checks query PackageManager. SSID and BSSID come from a new WIFIAdmin that is initialised on
 * each call, so nothing is kept between calls.
 */
package com.pd.cowoutletplugin.util;

import com.pd.util.WIFIAdmin;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;

/**
 * @description 手机底层信息相关函数类
 */
public class DeviceUtils
{
    /***
     *
     * @param act Activity
     * @return true表示连上，false则相反
     */
    public static boolean showWifiPermission(Context act)
    {
        // 获取被授权信息 并给出提示
        String packageName=act.getPackageName();
        PackageManager pm = act.getPackageManager();
        // 判断网络权限
        boolean AccessNetWorkState = pm.checkPermission(
                android.Manifest.permission.ACCESS_NETWORK_STATE,
                act.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        // 判断WIFI权限
        boolean AccessWifiState =pm.checkPermission(android.Manifest.permission.ACCESS_WIFI_STATE,
                act.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        // 判断WIFI暂停权限
        boolean ChangeWifiState = pm.checkPermission(android.Manifest.permission.CHANGE_WIFI_STATE,
                act.getPackageName()) == PackageManager.PERMISSION_GRANTED;

        // The non-short-circuit & runs all three checks, and the result is true only when network
        // state, Wi-Fi state and Wi-Fi change are all granted.
        return AccessNetWorkState & AccessWifiState & ChangeWifiState;
    }

    /** 拍照权限 */
    public static boolean cameraPermission(Context act)
    {
        PackageManager pm = act.getPackageManager();
        // Unlike the other checks, this one takes the package name from the uid of the current
        // binder caller; outside an incoming IPC call that uid is this process's own.
        String pakgeName = pm.getNameForUid(Binder.getCallingUid());
        return pm.checkPermission(android.Manifest.permission.CAMERA,
                pakgeName) == PackageManager.PERMISSION_GRANTED;
    }

    /** 录音权限 */
    public static boolean recordPermission(Context act)
    {
        PackageManager pm = act.getPackageManager();
        return pm.checkPermission(android.Manifest.permission.RECORD_AUDIO,
                act.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /** 获取联系人权限 */
    public static boolean readContactsPermission(Context act)
    {
        PackageManager pm = act.getPackageManager();
        return pm.checkPermission(android.Manifest.permission.READ_CONTACTS,
                act.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取SSID
     * @param context
     * @return
     */
    public static String getWifiSSID(Context context)
    {
        WIFIAdmin admin = new WIFIAdmin(context);
        admin.init();
        String ssid = admin.GetSSID();
        // An SSID that StringUtils.isNull treats as absent comes back as an empty string rather
        // than null.
        if(StringUtils.isNull(ssid))
        {
            return "";
        }
        //去掉SSID中的引号
        ssid = ssid.replaceAll("\"", "");
        // Every double quote is removed, not only the outer pair, so "Home" becomes Home.
        return ssid;
    }

    public static boolean isConnectedToRouter(Context context)
    {
        ConnectivityManager manager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi network is checked, so a phone that is online only through mobile data
        // gets false.
        NetworkInfo networkInfo=manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        //wifi连接
        if(networkInfo.isConnected())
        {
            return true;
        }
        return false;
    }
    /**
     * 获取wifi的MAC值
     * @param context
     * @return
     */
    public static String getWifiBSSID(Context context)
    {
        WIFIAdmin admin = new WIFIAdmin(context);
        admin.init();
        // The value is returned as WIFIAdmin reports it, without the empty-string or quote
        // handling that getWifiSSID applies.
        return admin.getBSSID();
    }

}
