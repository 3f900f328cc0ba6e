/*
 * Answers device questions with static, stateless methods that read from the given Context on each
 * call. The permission checks ask PackageManager whether wifi, camera, audio-recording or contacts
 * permissions are granted. The SSID and BSSID come from a new WIFIAdmin initialised per call.
 * Connection state comes from ConnectivityManager and WifiManager.
 */
package com.pd.util;

import com.pd.cowoutletplugin.util.StringUtils;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;

public class DeviceUtils {

    /**
     * 是否拥有wifi相关权限
     * 
     * @param context
     * @return
     */
    public static boolean showWifiPermission(Context context) {
        context.getPackageName();
        PackageManager pm = context.getPackageManager();
        // The three checks are joined with the non-short-circuit &, so all three are evaluated,
        // and the result is true only when every one of them is granted.
        boolean permission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.ACCESS_NETWORK_STATE",
                context.getPackageName()));
        permission = permission
                & (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.ACCESS_WIFI_STATE",
                        context.getPackageName()));
        permission = permission
                & (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.CHANGE_WIFI_STATE",
                        context.getPackageName()));
        return permission;
    }

    /**
     * 是否拥有相机权限
     * 
     * @param context
     * @return
     */
    public static boolean cameraPermission(Context context) {
        PackageManager pm = context.getPackageManager();
        // The camera check uses the package name mapped from the calling Binder uid instead of
        // context.getPackageName(). Outside an incoming binder call, that uid is this process's
        // own.
        String uid = pm.getNameForUid(Binder.getCallingUid());
        return PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.CAMERA", uid);
    }

    /**
     * 是否拥有录音权限
     * 
     * @param context
     * @return
     */
    public static boolean recordPermission(Context context) {
        PackageManager pm = context.getPackageManager();
        return PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.RECORD_AUDIO", context.getPackageName());
    }

    public static boolean readContactsPermission(Context context) {
        PackageManager pm = context.getPackageManager();
        return PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.READ_CONTACTS", context.getPackageName());
    }

    public static String getWifiSSID(Context context) {
        WIFIAdmin m = new WIFIAdmin(context);
        m.init();
        String ssid = m.GetSSID();
        // A null or empty SSID, as judged by StringUtils.isNull, becomes "". Otherwise the
        // quotation marks Android puts around SSIDs are removed, e.g. "\"HomeNet\"" becomes
        // "HomeNet".
        if (StringUtils.isNull(ssid)) {
            return "";
        } else {
            return ssid.replaceAll("\"", "");
        }
    }

    public static String getWifiBSSID(Context context) {
        WIFIAdmin m = new WIFIAdmin(context);
        m.init();
        // The BSSID is returned as WIFIAdmin gives it, without the empty-value handling applied to
        // the SSID.
        return m.getBSSID();
    }

    /**
     * 当前是否已连接wifi
     */
    public static boolean isConnectedToRouter(Context context) {
        ConnectivityManager onnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Looks only at the wifi network entry, so a device online through mobile data alone
        // reports false.
        NetworkInfo wifiNet = onnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNet.isConnected();

    }

    public static boolean isWifiHiddenSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Reports the hidden-SSID flag of the network the device is currently connected to.
        return wifiManager.getConnectionInfo().getHiddenSSID();
    }
}
