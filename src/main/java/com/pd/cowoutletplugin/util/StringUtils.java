/*
 * Provides string, date and byte helpers for the plugin. isNull treats null, blank text and the
 * word "null" in any case as empty, and the other checks build on it. The date helpers return null
 * instead of throwing. The byte helpers convert between text and byte buffers in UTF-8 unless a
 * charset name is passed as the first varargs element.
 */
package com.pd.cowoutletplugin.util;

import com.pd.util.WIFIAdmin;
import android.content.Context;

import com.pd.jlm.common.Utils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {

    public static final String CHARSET = "UTF-8";

    public static boolean isUdp(Context context, String deviceBssid) {

        // Returns true only when the phone's current BSSID is non-empty and equals deviceBssid
        // exactly, case included.
        WIFIAdmin wifiAdmin = new WIFIAdmin(context);
        String bssid = wifiAdmin.getBSSID();
        if (!isNull(bssid) && bssid.equals(deviceBssid)) {
            return true;
        }
        return false;
    }

    public static boolean isEquealStr(String s1, String s2) {

        // The comparison ignores case, but a null or blank value never matches anything, so
        // isEquealStr(null, null) is false.
        return !isNull(s1) && !isNull(s2) && s1.equalsIgnoreCase(s2);
    }

    public static boolean isNull(String in) {

        // Both checks run on the trimmed text, so "  NULL " counts as null.
        return null == in || in.trim().equals("") || in.trim().equalsIgnoreCase("null");
    }

    public static String dateToStr(Date date, String pattern) {

        String dateStr;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            dateStr = sdf.format(date);
        } catch (Exception e) {
            dateStr = null;
            System.out.println("dateToStr Exception:" + e.getMessage());
        }
        return dateStr;
    }

    public static Date strToDate(String dateStr, String pattern) {

        Date date = null;
        // Null or blank input returns null without parsing, and a failed parse is logged and also
        // returns null.
        if (!isNull(dateStr)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                date = sdf.parse(dateStr);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("'" + pattern + "' Patterned Failed ");
            }
        }
        return date;
    }

    public static String getTimeStr(int sec) {

        StringBuffer sbTimer = new StringBuffer();
        long second = sec % 60;
        long minute = (sec / 60) % 60;
        // Hours are taken modulo 60, so the hour part wraps after 59 hours. For example, 3661 s
        // gives "01:01:01", and 75 s has no hour part and gives "01:15".
        long hour = (sec / (3600)) % 60;
        if (hour > 0) {
            sbTimer.append(hour > 9 ? hour : "0" + hour).append(":");
        }
        sbTimer.append(minute > 9 ? minute : "0" + minute).append(":");
        sbTimer.append(second > 9 ? second : "0" + second);
        return sbTimer.toString();
    }

    public static byte[] string2Bytes(String str, String... type) {

        // The result is always a fixed 32-byte buffer, zero-padded. Encoded text over 32 bytes
        // is cut at 32. An unsupported charset leaves all zeros.
        byte[] data = new byte[32];
        byte[] temp = null;
        try {
            if (type != null && type.length > 0) {
                temp = str.getBytes(type[0]);
            } else {
                temp = str.getBytes(CHARSET);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (temp != null) {
            System.arraycopy(temp, 0, data, 0, Math.min(temp.length, data.length));
        }
        return data;
    }

    public static String byte2String(byte[] bs, int startIndex, int length, String... type) {

        byte[] wifiKeyByte = new byte[length];
        // Copies length bytes starting at startIndex, and the range must lie inside bs or
        // arraycopy throws.
        System.arraycopy(bs, startIndex, wifiKeyByte, 0, length);
        return byte2String(wifiKeyByte, type);
    }

    public static String byte2String(byte[] wifiKeyByte, String... type) {

        String key = null;
        try {
            if (type != null && type.length > 0) {
                // trim removes every char at or below space, including U+0000, so it strips the
                // zero padding left by string2Bytes. An unsupported charset returns null.
                key = new String(wifiKeyByte, type[0]).trim();
            } else {
                key = new String(wifiKeyByte, CHARSET).trim();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return key;

    }

    public static String formatMac(String deviceMac) {

        StringBuffer sb = new StringBuffer();
        // Inserts a colon after every second character except the last, so "A1B2C3" becomes
        // "A1:B2:C3". The input must be non-null.
        char[] charArray = deviceMac.toCharArray();
        int k = 1;
        for (int i = 0; i < charArray.length; i++) {
            sb.append(charArray[i]);
            if (k % 2 == 0 && k != charArray.length) {
                sb.append(":");
            }
            k++;
        }
        return sb.toString();
    }

    public static String getWeekStr(long time, boolean[] week, String[] weekStr, String once,
                                    String tomorrow, String everyDay) {

        // onceFlag stays true only when no day is selected, and everyDayFlag only when all seven
        // are. Both week and weekStr need at least seven entries.
        boolean onceFlag = true;
        boolean everyDayFlag = true;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 7; i++) {
            if (week[i]) {
                onceFlag = false;
                sb.append(weekStr[i]);
            } else {
                everyDayFlag = false;
            }
        }
        if (onceFlag) {
            // With no day selected the label is once, switched to tomorrow when time, converted
            // from milliseconds to seconds, is not before Utils.getTimeNight().
            int timeTonight = Utils.getTimeNight();
            int timeLong = (int) (time / 1000L);
            if (timeTonight <= timeLong) {
                once = tomorrow;
            }
        } else if (everyDayFlag) {
            once = everyDay;
        } else {
            // Otherwise the selected day names are joined in index order with no separator.
            once = sb.toString();
        }
        return once;
    }
}
