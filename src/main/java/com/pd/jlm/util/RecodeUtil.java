/*
 * Turns a numeric result code into a localized message. A switch maps each known code to a string
 * resource, and the resource text is then read from the context. An optional argument is filled
 * into the string as a format parameter.
 */
package com.pd.jlm.util;

import android.content.Context;

import com.pd.jlm.R;

public class RecodeUtil {

	/**
	 * The context supplies the resources. The recode value picks the string, and phone_modle is
	 * the optional format argument. When phone_modle is null, blank or the text "null", the plain
	 * string is returned.
	 */
	public static String getStringByCode(Context context, int recode, String phone_modle) {
		// Every branch below, including default, overwrites this 0. So getString never receives a
		// zero resource id.
		int resource = 0;
		String result = "";
		// Known codes are 1000 through 1061 in a continuous run, plus 9999. For example, recode
		// 1046 selects R.string.sms_code_error and 1021 selects R.string.phone_registe.
		switch (recode) {
			case 1000:
				resource = R.string.param_error;
				break;

			case 1001:
				resource = R.string.no_user;
				break;

			case 1002:
				resource = R.string.login_again;
				break;

			case 1003:
				resource = R.string.device_bind;
				break;

			case 1004:
				resource = R.string.no_device;
				break;

			case 1005:
				resource = R.string.no_file;
				break;

			case 1006:
				resource = R.string.upload_image;
				break;

			case 1007:
				resource = R.string.no_registe;
				break;

			case 1008:
				resource = R.string.add_error;
				break;

			case 1009:
				resource = R.string.invite_member;
				break;

			case 1010:
				resource = R.string.invite_members;
				break;

			case 1011:
				resource = R.string.send_failed;
				break;

			case 1012:
				resource = R.string.tag_error;
				break;

			case 1013:
				resource = R.string.max_member_error;
				break;

			case 1014:
				resource = R.string.apply_member;
				break;

			case 1015:
				resource = R.string.apply_members;
				break;

			case 1016:
				resource = R.string.member_exists;
				break;

			case 1017:
				resource = R.string.join_member;
				break;

			case 1018:
				resource = R.string.start_emg1;
				break;

			case 1019:
				resource = R.string.start_emg2;
				break;

			case 1020:
				resource = R.string.phone_error;
				break;

			case 1021://用户已存在
				resource = R.string.phone_registe;
				break;

			case 1022:
				resource = R.string.phone_no_registe;
				break;

			case 1023:
				resource = R.string.image_gone;
				break;

			case 1024:
				resource = R.string.member_gone;
				break;

			case 1025:
				resource = R.string.move_out;
				break;

			case 1026:
				resource = R.string.message_gone;
				break;

			case 1027:
				resource = R.string.no_parmay;
				break;

			case 1028:
				resource = R.string.no_members;
				break;

			case 1029:
				resource = R.string.disbind_members;
				break;

			case 1030:
				resource = R.string.no_users;
				break;

			case 1031:
				resource = R.string.pd_kefu;
				break;

			case 1032:
				resource = R.string.user_info_error;
				break;

			case 1033:
				resource = R.string.param_type_error;
				break;

			case 1034:
				resource = R.string.pandou_m1;
				break;

			case 1035:
				resource = R.string.pandou_m2;
				break;

			case 1036:
				resource = R.string.sos_gone;
				break;

			case 1037:
				resource = R.string.file_type_error;
				break;

			case 1038:
				resource = R.string.upload_file_failed;
				break;

			case 1039:
				resource = R.string.update_device;
				break;

			case 1040:
				resource = R.string.caozuo_failed;
				break;

			case 1041:
				resource = R.string.no_same_pwd;
				break;

			case 1042:
				resource = R.string.user_error;
				break;

			case 1043:
				resource = R.string.quite_members;
				break;

			case 1044:
				resource = R.string.start_position;
				break;

			case 1045:
				resource = R.string.now_position;
				break;

			case 1046://短信验证码
				resource = R.string.sms_code_error;
				break;

			case 1047:
				resource = R.string.sms_code_lose;
				break;

			case 1048:
				resource = R.string.get_sms;
				break;

			case 1049:
				resource = R.string.pwd_error;
				break;

			case 1050:
				resource = R.string.start_callback;
				break;

			case 1051:
				resource = R.string.close_callback;
				break;

			case 1052:
				resource = R.string.start_emg3;
				break;

			case 1053:
				resource = R.string.close_emg;
				break;

			case 1054:
				resource = R.string.sms_send_error;
				break;

			case 1055:
				resource = R.string.sms_send_succ;
				break;

			case 1056:
				resource = R.string.agree_invite;
				break;

			case 1057:
				resource = R.string.refuse_invite;
				break;

			case 1058:
				resource = R.string.no_sms_code;
				break;

			case 1059:
				resource = R.string.database_error;
				break;

			case 1060:
				resource = R.string.move_outs;
				break;

			case 1061:
				resource = R.string.join_members;
				break;

			// 9999 sits outside the 1000–1061 run and maps to R.string.con_timeout.
			case 9999:
				resource = R.string.con_timeout;
				break;
			// Any other code, such as 0, 999 or 1062, falls back to the generic
			// R.string.recode_error rather than failing.
			default:
				resource = R.string.recode_error;
				break;
		}

		// Blank input uses the plain lookup. For example, PushUtils passes "" here, so its dialog
		// text is the bare string.
		if (StringUtil.isNull(phone_modle)) {
			result = context.getResources().getString(resource);
		} else {
			// A real argument, such as "A1", is filled into the resource's format placeholder. If
			// the string has no placeholder, the argument is ignored.
			result = context.getResources().getString(resource, phone_modle);
		}

		return result;
	}

}
