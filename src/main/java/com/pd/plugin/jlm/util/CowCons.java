/*
 * Shared constants for the device plugin: device command codes, intent extra keys, timing values
 * and UDP ports. Every value is a compile-time constant, so code that uses one gets a copy of the
 * value when it is compiled, and changing a value here needs those callers rebuilt too.
 */
package com.pd.plugin.jlm.util;

public class CowCons {

	public static final boolean DEBUG_ON_OFF = true;
	/**
	 * 控制测试插件onoff
	 */
	public static final int TEST_ONOFF = 200;
	
	/**
	 * 控制硬件升级时手机读配置信息的间隔
	 */
	public static final int HADRDWARE_UPDATE_READ_SLEEP_TIME = 1000;
	/**
	 * 设备类型，安卓手机信息
	 */
	public static final int PRODUCT_ID = 4;
	public static final String NNS_VERSION = "3002";// 协议版本号
	public static final byte FLAG_0 = 1;
	public static final byte FLAG_1 = 1;
	public static final byte FLAG_2 = 1;
	public static final byte FLAG_3 = 1;
	
	public static final byte TYPE_APP = -1;

	public static final int HEAD_MIN_SIZE = 1;
	/**
	 * Same status string as Protocol.PROTOCOL_OK, so a reply can be checked against either
	 * constant.
	 */
	public static final String PROTOCOL_OK = "111";

	/**
	 * The device command codes below are all distinct: 98 to 115, with 111 unused. This means a
	 * single switch can tell any two of them apart.
	 */
	public static final int add_family_device = 110;// 增加设备
	public static final int get_family_devices = 98;// 获取设备列表
	public static final int rename_device_name = 105;// 更名
	public static final int device_lock_or_unlock = 106;// 锁定或者解锁
	public static final int device_delete = 107;// 删除
	public static final int device_get_clock_list = 102;// 获取设备定时器
	public static final int device_set_timer = 103;// 设定定时器
	public static final int device_set_timer_s = 104;// 设定定时器s
	public static final int read_config = 100;
 
	public static final int device_set_or_delete_server = 109;// 配置服务器
	public static final int device_delete_server = 112;

	public static final int operate_onoff = 101;// 操作硬件
	public static final int device_init = 108;// 初始化设备
	public static final int device_update_url = 113;// 更新设备URL
	public static final int device_update_status = 114;// 更新设备状态
	public static final int device_test = 115;// 获取远程设备状态
	public static final int device_list_single_config = 99;

	public static final int INTENT_DEVICE_UPDATE_ONOFF = 256;// 更新状态
	

	/**
	 * Same key string as INTENT_DEVICE, so an extra written under either name is read back under
	 * the other.
	 */
	public static final String INTENT_DEVICE_FLAG = "device";

	public static final String INTENT_LOCK_STATUS = "lockStatus";
	public static final String INTENT_DOOR_STATUS = "doorStatus";

	public static final String INTENT_DEVICE_MAC = "deviceMac";
	public static final String INTENT_DEVICE_NICKNAME = "deviceNickname";
	public static final String INTENT_DEVICE_ISLOCK = "deviceIslock";// 是否锁定
	public static final String INTENT_DEVICE_BSSID = "bssid";
	public static final String INTENT_DEVICE_VERSION = "deviceVersion";// 版本信息
	public static final String INTENT_DEVICE_TYPE = "deviceType";
	public static final String INTENT_DEVICE_IP = "deviceIp";
	public static final String INTENT_DEVICE_ID = "deviceId";// 设备ID
	public static final String INTENT_DEVICE_ISONLINE = "deviceIsonline";// 是否在线
	public static final String INTENT_DEVICE_LAST_REFRESH_TIME = "deviceLastRefreshTime";// 最后刷新时间
	public static final String INTENT_DEVICE = "device";// 设备
	public static final String INTENT_UDP_FLAG = "isUdp";// 请求方式（UDP,TCP）
	public static final String INTENT_DEVICE_CANOPERATE = "canOperate";// 是否可以操作
	public static final String INTENT_DEVICE_CLOCK_WEEKARRAY = "weekArray";// 闹钟重复数组
	public static final String INTENT_DEVICE_CLOCK_OPEN_TIME = "openTime";// 闹钟打开时间
	public static final String INTENT_DEVICE_CLOCK_CLOSE_TIME = "closeTime";// 闹钟关闭时间
	public static final String INTENT_DEVICE_CLOCK_TYPE = "clockType";// 闹钟类型，即打开，还是关闭
	public static final String INTENT_DEVICE_CLOCK_INDEX = "clockIndex";// 闹钟编号
	public static final String INTENT_DEVICE_CLOCK_FIRST_EXEC_TIME = "execTime";// 第一次执行闹钟时间
	public static final String INTENT_DEVICE_CLOCK_COUNT = "deviceClockCount";// 闹钟总个数

	/**
	 * 创建Socket连接去连接服务器的超时时间（毫秒）
	 */
	public static final int TIMEOUT = 5000;

	public static final int SLEEP_TIME = 2000;// 间隔2秒

	/**
	 * These method codes share values with the command codes above: 100 with read_config and 102
	 * with device_get_clock_list. They match Protocol.add_family_device and
	 * Protocol.get_family_devices. Keep them out of a switch that also uses the device command
	 * codes.
	 */
	public static final int ADD_FAMILY_DEVICE_METHOD = 100;// 增加方法
	public static final int GET_FAMILY_DEVICE_METHOD = 102;// 获取设备信息方法

	/**
	 * The client and server ports are different numbers, so each side can bind its own port on one
	 * host.
	 */
	public static final int UDP_CLIENT_PORT = 8996;
	public static final int UDP_SERVER_PORT = 8997;

}
