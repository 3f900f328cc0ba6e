/*
 * Holds the integer action codes that tag requests and select reply handlers, plus string
 * constants for SMS code types and reply status. HttpRequestUtils sends get_plugin_list both as
 * the request's nns_method and as its message action. ProtocolParserUtil switches on these codes
 * to choose which activity gets a reply, and compares the JSON status field against the status
 * strings here.
 */
package com.pd.jlm.protocol;

@SuppressWarnings("javadoc")
public class Protocol {

	/**
	 * Values are not in ascending order (102 follows 105, 47 to 49 follow 300, 10016 comes before
	 * 10014), so check the whole class before picking a new code; constants used as case labels in
	 * the same switch in ProtocolParserUtil must differ, or that switch will not compile.
	 */
	public static final int check_user = 1;
	public static final int send_sms = 2;
	
	public static final int user_reg  = 3;		// 用户注册
	public static final int user_login= 4;	// 用户登录

	public static final int add_family_member = 5;	// 添加家庭成员
	public static final int get_family_member = 6;	// 获取家庭成员
	public static final int del_family_member = 7;	// 删除家庭成员

	public static final int get_news = 8;	// 获取动态
	public static final int user_info = 9;	// 用户信息

	public static final int modify_callback = 0x000a;//修改回拨
	public static final int modify_emergency = 0x000b;//紧急号码修改
	public static final int modify_pwd = 0x000c;
	public static final int modify_hide = 0x000d;//修改隐身的
	public static final int member_info = 0x000e;//用来获取获取二维码里的用户信息
	public static final int modify_nickname = 0x000f;
	
	public static final int sure_add_member = 16;

	public static final int remote_callback = 17;
	public static final int remote_emergency_call = 18;
	public static final int real_time_location = 19;
	public static final int modify_head=20;//修改头像
	public static final int get_family_images=21;//获取家庭图片
	public static final int add_family_images=22;//添加家庭图片
	public static final int del_family_images=23;//删除家庭图片
	public static final int add_family_message=25;//分享家庭动态
	public static final int get_fifteen_track=27;//获取设备一定时间内的轨迹
	public static final int get_track_record = 28;	// 获取历史轨迹
	public static final int upload_track = 29;	// 上传用户的坐标数据
	public static final int get_fifteen_use=30;//15天的使用记录
	public static final int get_use_record = 31;	//每条轨迹的详细数据
	public static final int upload_trace=32;//上传追踪轨迹
	public static final int get_my_sos=33;//获取SOS求救报警
	public static final int get_fifteen_sos=35;
	public static final int get_one_sos=36;
	public static final int upload_sos = 37;
	public static final int add_consulting=38;//添加咨询
	public static final int get_consulting=39;//咨询获取
	public static final int add_greeting=40;//发送紧急召集
	
	public static final int update_push_id =43;
	
	public static final int recall_location=44;//唤醒命令-定位
	public static final int registry_key=45;
	public static final int get_one_time = 50;//获取一次定位返回的执行命令requestId
	public static final int add_family_member_qr = 51;//扫码关注，添加好友
	public static final int get_personal_msg = 54;//获取消息
	public static final int add_family_device = 100;	// 扫描二维码添加设备到服务器
	public static final int delete_device = 101;	// 扫描二维码代表和设备 从家庭成员中移除
	
	public static final int rename_device = 105;	// 扫描二维码代表和设备 修改昵称
	//获取当前家庭下的所有设备的最新的状态信息
	public static final int get_family_devices = 102;
	public static final int device_update_handle_records = 103;//更新设备上报记录
	/**
	 * This value is sent to the server as nns_method in the request JSON, so changing it changes
	 * the request itself, not only the local dispatch.
	 */
	public static final int get_plugin_list = 300;
	public static final int transfer_family=49;//转让家庭
	public static final int quit_family = 48;
	public static final int disband_family = 47;
	/**服务器接口自定义的消息体*/
	//消息消息	
	public static final int msg_update_family = 2001;// 更新家长
	public static final int msg_close_location_dialog = 2002;// 关闭定位dialog
	public static final int msg_update_images = 2003;// 刷新图片
	public static final int msg_sure_add_member = 1004;
	/**D5 客户端 本地消息处理*/
	public static final int read_config = 1001;
	public static final int onoff = 1002;//开关机操作
	public static final int find_device = 1000;
	public static final int find_device_auto = 1003;	// 自动寻找设备
	
	/*** 设备协议 */
	public static final int lock_device = 10005;//設備鎖定
	public static final int init_device = 10006;//設備初始化
	public static final int device_set_clock_read_config = 10007;//闹钟参数读取
	public static final int device_set_sys_time = 10008;//设置设备系统时间
	public static final int device_set_timer = 10009;//设置指定时间开关机 
	public static final int device_set_timer_use_or_no = 10010;//启用和关闭指定时间开关机 
	public static final int device_query_3g_online = 10011;//3g在线状态查询
	public static final int device_set_server = 10012;//设置服务器地址
	public static final int last_read_config = 10013;//最后7条记录配置参数读取
	public static final int evaluate_read_config = 10016;//读取评估参数
	public static final int device_set_pass = 10014;//修改设备的锁屏密码
	public static final int device_flush_list = 10015;//刷新一键定位手表列表
	
	/**
	 * SMS code types are strings rather than ints, so compare them with equals.
	 */
	public static final String SMS_CODE_TYPE_REG = "0";
	public static final String SMS_CODE_TYPE_FIND = "1";
	public static final String SMS_CODE_TYPE_EXC = "2";
	public static final String SMS_CODE_TYPE_LOGIN = "3";
	
	// 设备类型
	public enum DEVICE_TYPE {
		Android
	}
	
	/**
	 * Any other status only triggers a debug log at the top of ProtocolParserUtil.parser(int,
	 * JSONObject), and the switch still runs. Handlers such as get_personal_msg and upload_track
	 * therefore check the status themselves.
	 */
	public static final String PROTOCOL_OK = "111";
	
	// 接口请求错误，网络错误
	public static final String PROTOCOL_NET_FAIL = "9999";
	
}
