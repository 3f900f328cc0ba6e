/*
 * Protocol codes. It holds reply status strings, local message codes, server method codes, device
 * server method codes, SMS verification types and a device type enum. Across every group shown,
 * each int code is distinct. That lets a single int act as the action tag on requests and replies
 * without confusion.
 */
package com.pd.protocol;

public class Protocol {
	/**
	 * A status value distinct from PROTOCOL_OK ("111"). ProtocolParserUtil compares the status
	 * only against PROTOCOL_OK.
	 */
	public static final String PROTOCOL_NET_FAIL = "9999";// 连接失败
	public static final String PROTOCOL_OK = "111";
	
	/**
	 * Codes 1000 to 1004 and 2001 to 2003 sit apart from the server method numbers, so local
	 * messages never clash with request actions.
	 */
	public static final int find_device = 1000;// 创建设备
	public static final int read_config = 1001;
	public static final int onoff = 1002;//操作硬件
	public static final int find_device_auto = 1003;// 自动创建设备
	public static final int msg_sure_add_member = 1004;// 添加群成员
	public static final int msg_update_family = 2001;// 刷新家庭
	public static final int msg_close_location_dialog = 2002;// 关闭位置对话框
	public static final int msg_update_images = 2003;// 更新图片
	
	/**
	 * Server method numbers from 1 to 54. Some numbers in this range are skipped, and no number
	 * appears twice.
	 */
	public static final int check_user = 1;// 检查用户是否存在（注册）
	public static final int send_sms = 2;//发送短信验证码
	public static final int user_reg = 3;//用户注册
	public static final int user_login = 4;// 用户登陆
	public static final int add_family_member = 5;//增加家庭成员
	public static final int get_family_member = 6;// 获取所有家庭成员
	public static final int del_family_member = 7;//删除家庭成员
	public static final int get_news = 8;// 获取一条最新的消息
	public static final int user_info = 9;// 用户信息
	public static final int modify_callback = 10;// 修改到家回电
	public static final int modify_emergency = 11;// 修改紧急联系人电话
	public static final int modify_pwd = 12;// 修改密码
	public static final int modify_hide = 13;// 同意／隐藏 我
	public static final int member_info = 14;// 获取某个成员的信息
	public static final int modify_nickname = 15;// 修改成员昵称
	public static final int sure_add_member = 16;// 同意加入家庭
	public static final int remote_callback = 17;// 远程回电
	public static final int remote_emergency_call = 18;// 远程紧急呼叫
	public static final int real_time_location = 19;// 实时定位
	public static final int modify_head = 20;// 修改头像
	public static final int get_family_images = 21;// 获取家庭影集
	public static final int add_family_images = 22;// 上传图片
	public static final int del_family_images = 23;// 删除图片信息
	public static final int add_family_message = 25;// 修改消息
	public static final int get_fifteen_track = 27;// 获取15天的运动轨迹
	public static final int get_track_record = 28;// 获取运动轨迹记录
	public static final int upload_track = 29;// 上传运动轨迹
	public static final int get_fifteen_use = 30;// 获得15天内的用电记录
	public static final int get_use_record = 31;// 获取15天内的用电记录
	public static final int upload_trace = 32;// 用电记录
	public static final int get_my_sos = 33;// 获取我的报警历史记录信息
	public static final int get_fifteen_sos = 35;// 获取家庭15天的报警信息
	public static final int get_one_sos = 36;// 获取1条最新的报警信息
	public static final int upload_sos = 37;// 上传报警信息到服务器
	public static final int add_consulting = 38;// 增加咨询
	public static final int get_consulting = 39;// 获取咨询
	public static final int add_greeting = 40;// 增加门铃管家
	public static final int update_push_id = 43;// 更新推送需要的ID
	public static final int recall_location = 44;// 即时上传经纬度
	public static final int registry_key = 45;// 注册键值
	public static final int disband_family = 47;// 解散家庭
	public static final int quit_family = 48;// 退出家庭
	public static final int transfer_family = 49;// 转让家庭
	public static final int get_one_time = 50;// 获取15天内第一次用电时间
	public static final int add_family_member_qr = 51;// 增加家庭成员（二维码）
	public static final int get_personal_msg = 54;// 获取个人消息
	/**
	 * Device server methods. ProtocolSendUtil sends 100, 101, 102 and 105 through send2device, and
	 * 300 through send. ProtocolParserUtil handles replies only for 100, 101 and 105.
	 */
	public static final int add_family_device = 100;
	public static final int delete_device = 101;
	public static final int rename_device = 105;
	public static final int get_family_devices = 102;// 获得设备列表
	public static final int get_plugin_list = 300;
	public static final int device_update_handle_records = 103;// 上传设备操作信息
	/**
	 * The 10005 to 10016 block is numbered above every other group, so these codes cannot collide
	 * with server methods.
	 */
	public static final int lock_device = 10005;// 锁定解锁设备
	public static final int init_device = 10006;// 读取设备初始化信息
	public static final int device_set_clock_read_config = 10007;// 设备设置闹钟
	public static final int device_set_sys_time = 10008;// 设备设置系统时间
	public static final int device_set_timer = 10009;// 设备设置定时器
	public static final int device_set_timer_use_or_no = 10010;// 设备设置定时器使用
	public static final int device_query_3g_online = 10011;// 3G是否在线
	public static final int device_set_server = 10012;// 远程配置设备服务器
	public static final int last_read_config = 10013;// 远程读取设备配置，本地通信
	public static final int device_set_pass = 10014;// 远程设置设备密码
	public static final int device_flush_list = 10015;// 远程刷新设备列表
	public static final int evaluate_read_config = 10016;// 后台读取设备配置
	
	/**
	 * SMS types are sent as strings, "0" to "3", not as ints.
	 */
	public static final String SMS_CODE_TYPE_REG = "0";// 注册
	public static final String SMS_CODE_TYPE_FIND = "1";// 找回密码.绑定新的手机号
	public static final String SMS_CODE_TYPE_EXC = "2";// 修改手机号
	public static final String SMS_CODE_TYPE_LOGIN = "3";
	
	/**
	 * A single constant, Android.
	 */
	public static enum DEVICE_TYPE { Android }
}
