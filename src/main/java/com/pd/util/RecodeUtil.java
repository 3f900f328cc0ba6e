/*
 * Turns a numeric server result code into localized message text taken from string resources.
 * Codes 1000 through 1061 and 9999 each select their own resource, and any other code falls back
 * to recode_error. When phone_modle holds a usable value, it is substituted into the resource's
 * format placeholders.
 */
package com.pd.util;

import android.content.Context;

import com.pd.R;

public class RecodeUtil {

	/**
	 * Example: recode 1004 with phone_modle null returns the plain no_device text. Recode 7 is not
	 * in the switch, so it returns the recode_error text.
	 */
	public static String getStringByCode(Context context, int recode, String phone_modle) {
		String res;
		int str_id;

		switch (recode) {
		case 1000:
			str_id = R.string.param_error;
			break;
		case 1001:
			str_id = R.string.no_user;
			break;
		case 1002:
			str_id = R.string.login_again;
			break;
		case 1003:
			str_id = R.string.device_bind;
			break;
		case 1004:
			str_id = R.string.no_device;
			break;
		case 1005:
			str_id = R.string.no_file;
			break;
		case 1006:
			str_id = R.string.upload_image;
			break;
		case 1007:
			str_id = R.string.no_registe;
			break;
		case 1008:
			str_id = R.string.add_error;
			break;
		case 1009:
			str_id = R.string.invite_member;
			break;
		case 1010:
			str_id = R.string.invite_members;
			break;
		case 1011:
			str_id = R.string.send_failed;
			break;
		case 1012:
			str_id = R.string.tag_error;
			break;
		case 1013:
			str_id = R.string.max_member_error;
			break;
		case 1014:
			str_id = R.string.apply_member;
			break;
		case 1015:
			str_id = R.string.apply_members;
			break;
		case 1016:
			str_id = R.string.member_exists;
			break;
		case 1017:
			str_id = R.string.join_member;
			break;
		case 1018:
			str_id = R.string.start_emg1;
			break;
		case 1019:
			str_id = R.string.start_emg2;
			break;
		case 1020:
			str_id = R.string.phone_error;
			break;
		case 1021:
			str_id = R.string.phone_registe;
			break;
		case 1022:
			str_id = R.string.phone_no_registe;
			break;
		case 1023:
			str_id = R.string.image_gone;
			break;
		case 1024:
			str_id = R.string.member_gone;
			break;
		case 1025:
			str_id = R.string.move_out;
			break;
		case 1026:
			str_id = R.string.message_gone;
			break;
		case 1027:
			str_id = R.string.no_parmay;
			break;
		case 1028:
			str_id = R.string.no_members;
			break;
		case 1029:
			str_id = R.string.disbind_members;
			break;
		case 1030:
			str_id = R.string.no_users;
			break;
		case 1031:
			str_id = R.string.pd_kefu;
			break;
		case 1032:
			str_id = R.string.user_info_error;
			break;
		case 1033:
			str_id = R.string.param_type_error;
			break;
		case 1034:
			str_id = R.string.pandou_m1;
			break;
		case 1035:
			str_id = R.string.pandou_m2;
			break;
		case 1036:
			str_id = R.string.sos_gone;
			break;
		case 1037:
			str_id = R.string.file_type_error;
			break;
		case 1038:
			str_id = R.string.upload_file_failed;
			break;
		case 1039:
			str_id = R.string.update_device;
			break;
		case 1040:
			str_id = R.string.caozuo_failed;
			break;
		case 1041:
			str_id = R.string.no_same_pwd;
			break;
		case 1042:
			str_id = R.string.user_error;
			break;
		case 1043:
			str_id = R.string.quite_members;
			break;
		case 1044:
			str_id = R.string.start_position;
			break;
		case 1045:
			str_id = R.string.now_position;
			break;
		case 1046:
			str_id = R.string.sms_code_error;
			break;
		case 1047:
			str_id = R.string.sms_code_lose;
			break;
		case 1048:
			str_id = R.string.get_sms;
			break;
		case 1049:
			str_id = R.string.pwd_error;
			break;
		case 1050:
			str_id = R.string.start_callback;
			break;
		case 1051:
			str_id = R.string.close_callback;
			break;
		case 1052:
			str_id = R.string.start_emg3;
			break;
		case 1053:
			str_id = R.string.close_emg;
			break;
		case 1054:
			str_id = R.string.sms_send_error;
			break;
		case 1055:
			str_id = R.string.sms_send_succ;
			break;
		case 1056:
			str_id = R.string.agree_invite;
			break;
		case 1057:
			str_id = R.string.refuse_invite;
			break;
		case 1058:
			str_id = R.string.no_sms_code;
			break;
		case 1059:
			str_id = R.string.database_error;
			break;
		case 1060:
			str_id = R.string.move_outs;
			break;
		case 1061:
			str_id = R.string.join_members;
			break;
		case 9999:
			str_id = R.string.con_timeout;
			break;

		default:
			str_id = R.string.recode_error;
			break;
		}
		// isNull treats null, blank text and the word "null" in any case as absent, so such a
		// value is never substituted into the message.
		if (isNull(phone_modle)) {
			res = context.getResources().getString(str_id);
		} else {
			// getString(id, phone_modle) already fills the resource's placeholders. The filled
			// text is then passed through String.format again as a format string with no
			// arguments.
			res = String.format(context.getResources().getString(str_id, phone_modle));
		}
		return res;
	}

	public static boolean isNull(String param) {
		// Values are trimmed before comparing, so "  NULL " counts as absent while " 0 " does not.
		if (param == null || param.trim().equals("") || param.trim().equalsIgnoreCase("null")) {
			return true;
		}
		return false;
	}

}
