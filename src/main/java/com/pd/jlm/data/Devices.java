/*
 * Declares only fields and constants: a preferences file name, a record key, a static
 * device-result list and the codes 1, 2 and 3 named ONLINE, OFFLINE and ALL.
 */
package com.pd.jlm.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.pd.plugin.jlm.entity.DeviceScanResult;

import java.util.List;

public class Devices {

    private static SharedPreferences prefer;
    private static final String FILE_DEVICES = "devices.data";

    private Context mContext;
    private static List<DeviceScanResult> dbDeviceList;
    public static final int ONLINE = 1;
    public static final int OFFLINE = 2;
    public static final int ALL = 3;
    private static final String DEVICE_HANDLE_RECORD = "DEVICE_HANDLE_RECORD";

}
