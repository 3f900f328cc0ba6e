/*
 * Defines the negative protocol error codes and turns a code into a localized message through
 * getError, which picks a string resource by switch and resolves it with the given Context. Codes
 * -10000 to -10010 each have their own message; every other code falls back to the unknown-error
 * string.
 */
package com.pd.cowoutletplugin.protocol;

import android.content.Context;

import com.pd.jlm.R;

public class ErrorCodeInfo {

	/**
	 * Codes -10011 to -10020 are not defined here.
	 */
	public static final int ERR_PASSWD = -10000;//密码错误
	public static final int ERR_MAC = -10001;//mac bi错误
	public static final int ERR_CHECKCODE= -10002;//校验和错误
	public static final int ERR_PACKAGE_LEN=-10003;//包长度错误
	public static final int ERR_AUTH = -10004;//权限不足
	public static final int ERR_DEVICE_OFFLINE = -10005;//设备不在线
	public static final int ERR_UPDATE = -10006;// 升级错误
	public static final int ERR_REPEAT_UPDATE = -10007;// 升级重复
	public static final int ERR_CONN_SERVER = -10008;// 连接资源服务器错误
	public static final int ERR_DOWNLOAD = -10009;// 下载ROM错误
	public static final int ERR_DELETE_ERROR = -10010;// 删除错误
	
	
	public static final int ERR_TEST_MODEL = -10021;//测试型号
	public static final int ERR_TEST_SERVER = -10022;//改变服务器
	public static final int ERR_TEST_CONTROL_AC = -10023;//控制交流母线
	public static final int ERR_TEST_CONTROL_USB = -10024;//控制USB
	public static final int ERR_TEST_FACTORY_RESET = -10025;//测试恢复出厂设置

	/**
	 * Codes without a case, including the ERR_TEST_ values, give the "unknown error" text.
	 */
	public static String getError(Context context, int c){
		int res = R.string.unknown;
		switch (c) {
		case ERR_PASSWD:
			res = R.string.error_pwd;
			break;
		case ERR_MAC:
			res = R.string.error_mac;
			break;
		case ERR_CHECKCODE:
			res = R.string.error_checkcode;
			break;
		case ERR_PACKAGE_LEN:
			res = R.string.error_len;
			break;
		case ERR_AUTH:
			res = R.string.error_ppt;
			break;
		case ERR_DEVICE_OFFLINE:
			res = R.string.error_offline;
			break;
		case ERR_UPDATE:
			res = R.string.error_update;
			break;
		case ERR_REPEAT_UPDATE:
			res = R.string.error_no_repeat;
			break;	
		case ERR_CONN_SERVER:
			res = R.string.error_con;
			break;
		case ERR_DOWNLOAD:
			res = R.string.error_rom;
			break;
		case ERR_DELETE_ERROR:
			res = R.string.error_delete_clock;
			break;
		}
		// The context must be non-null, since the resource id is resolved through its Resources.
		return context.getResources().getString(res);
	}
}
