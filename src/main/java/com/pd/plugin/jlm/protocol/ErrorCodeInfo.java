/*
 * Defines the numeric error codes the protocol reports and turns a code into a localized message
 * from the app's string resources. Codes -10000 to -10010 each have their own string, and the
 * -10021 to -10025 codes are declared alongside them.
 */
package com.pd.plugin.jlm.protocol;

import android.content.Context;

import com.pd.R;

public class ErrorCodeInfo {

    /**
     * All codes are negative and distinct, so no two switch cases in getError overlap.
     */
    public static final int ERR_PASSWD = -10000;
    public static final int ERR_MAC = -10001;
    public static final int ERR_CHECKCODE = -10002;
    public static final int ERR_PACKAGE_LEN = -10003;
    public static final int ERR_AUTH = -10004;
    public static final int ERR_DEVICE_OFFLINE = -10005;
    public static final int ERR_UPDATE = -10006;
    public static final int ERR_REPEAT_UPDATE = -10007;
    public static final int ERR_CONN_SERVER = -10008;
    public static final int ERR_DOWNLOAD = -10009;
    public static final int ERR_DELETE_ERROR = -10010;
    public static final int ERR_TEST_MODEL = -10021;
    public static final int ERR_TEST_SERVER = -10022;
    public static final int ERR_TEST_CONTROL_AC = -10023;
    public static final int ERR_TEST_CONTROL_USB = -10024;
    public static final int ERR_TEST_FACTORY_RESET = -10025;

    public static String getError(Context context, int error) {
        // Codes without a case, including the test codes, give the "unknown error" text.
        int res = R.string.unknown;
        switch (error) {
            case ERR_PASSWD:
                // ERR_PASSWD maps to error_pwd; each case below likewise picks one string id and
                // then breaks.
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
            default:
                break;
        }
        // The chosen resource id is resolved through the given Context, so context must be
        // non-null, and the string follows its current configuration, such as its locale.
        return context.getResources().getString(res);
    }
}
