/*
 * Shared constants for the plugin: a debug switch, timing and network values, numeric operation
 * codes for the wireless socket, a status code, and string keys that carry device and clock
 * fields. Only DEBUG_ON_OFF and PROTOCOL_OK are read by code shown here, through DebugToolUtils
 * and GsonUtils. Every value is fixed when the code is compiled.
 */
package com.pd.cowoutletplugin.util;

public class CowCons
{
    /**
     * As a compile-time true constant it makes DebugToolUtils.syso write every message to the log;
     * set to false, those calls write nothing.
     */
    public final static boolean DEBUG_ON_OFF             = true; // 通用调试标志
    /** 超时时间 */
    public static final int     TIMEOUT                  = 5 * 1000;
    /** 通信休眠时间 */
    public static final int     SLEEP_TIME               = 2000;
    public static final String  NNS_VERSION              = "3002";
    public static final int     HADRDWARE_UPDATE_READ_SLEEP_TIME = 1000;

    /**
     * GsonUtils.judgeProtocolOk counts a reply as successful only when its "status" field, read as
     * a string, equals exactly this text.
     */
    public static final String PROTOCOL_OK = "111";

    public static final int HEAD_MIN_SIZE = 1;
    public static final int PRODUCT_ID    = 4;
    public static final int UDP_SERVER_PORT=8997;
    public static final int UDP_CLIENT_PORT=8996;
    public static final byte TYPE_APP = -1;
    public static final byte FLAG_0 = 1;
    public static final byte FLAG_1 = 1;
    public static final byte FLAG_2 = 1;
    public static final byte FLAG_3 = 1;
    //UDP ip
    public static final String INTENT_DEVICE_IP="deviceIp";
    /** 无线插座单例获取命令*/
    public static final int device_list_single_config=99;
    /** 获取无线插座所有配置信息*/
    public static final int read_config=100;
    /** 无线插座开关*/
    public static final int operate_onoff=101;
    
    /**
     * The operation codes run from 98 through 115, skip 111, and are all distinct, so any one
     * number maps to a single request type.
     */
    public static final int get_family_devices=98;
    /** 添加民居设备*/
    public static final int add_family_device = 110;
    
    /**
     * 102 is also the value of GET_FAMILY_DEVICE_METHOD below, and read_config's 100 is also
     * ADD_FAMILY_DEVICE_METHOD, so a bare number does not show which of the two sets it belongs
     * to.
     */
    public static final int device_get_clock_list=102;
    public static final int device_set_timer = 103;
    public static final int device_set_timer_s = 104;
    public static final int rename_device_name = 105;
    public static final int device_lock_or_unlock = 106;
    public static final int device_delete=107;
    public static final int device_init=108;
    public static final int device_set_or_delete_server=109;
    public static final int device_delete_server=112;
    public static final int device_update_url=113;
    public static final int device_update_status=114;
    public static final int device_test=115;

    /**
     * This is the same text as INTENT_DEVICE_FLAG below, so a value stored under one key is read
     * back under the other.
     */
    public static final String INTENT_DEVICE ="device";

    /** 设置状态返回code*/
    public static final int ADD_FAMILY_DEVICE_METHOD=100;

    /** 设备列表状态返回Code*/
    public static final int GET_FAMILY_DEVICE_METHOD=102;


    //测试开关命令
    public static final int TEST_ONOFF=200;

    //跳转到设置状态页面Device
    public static final String INTENT_DEVICE_FLAG="device";
    public static final String INTENT_UDP_FLAG="isUdp";
    
    /**
     * The device-field keys are distinct strings; two fields that shared a key would overwrite
     * each other.
     */
    public static final String INTENT_DEVICE_ID="deviceId";
    public static final String INTENT_DEVICE_MAC="deviceMac";
    public static final String INTENT_DEVICE_TYPE="deviceType";
    public static final String INTENT_DEVICE_LAST_REFRESH_TIME="deviceLastRefreshTime";
    public static final String INTENT_DEVICE_CANOPERATE="canOperate";
    public static final String INTENT_DEVICE_NICKNAME="deviceNickname";
    public static final String INTENT_DEVICE_VERSION="deviceVersion";
    public static final String INTENT_DEVICE_ISONLINE="deviceIsonline";
    public static final String INTENT_DEVICE_ISLOCK="deviceIslock";
    public static final String INTENT_DEVICE_BSSID = "bssid";

    //修改状态的handler跳转
    public static final int INTENT_DEVICE_UPDATE_ONOFF  = 0x100;
    //开关状态intent跳转
    public static final String INTENT_DOOR_STATUS = "doorStatus";
    //锁状态intent跳转
    public static final String INTENT_LOCK_STATUS="lockStatus";

    //闹钟页面intent 跳转页面
    public static final String INTENT_DEVICE_CLOCK_COUNT="deviceClockCount";
    /**
     * The clock keys differ from every device key above, so both sets can be stored side by side
     * without colliding.
     */
    public static final String INTENT_DEVICE_CLOCK_FIRST_EXEC_TIME="execTime";
    public static final String INTENT_DEVICE_CLOCK_OPEN_TIME="openTime";
    public static final String INTENT_DEVICE_CLOCK_CLOSE_TIME="closeTime";
    public static final String INTENT_DEVICE_CLOCK_INDEX="clockIndex";
    public static final String INTENT_DEVICE_CLOCK_TYPE="clockType";
    public static final String INTENT_DEVICE_CLOCK_WEEKARRAY="weekArray";

}
