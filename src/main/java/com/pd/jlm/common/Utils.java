/*
 * Stateless helpers plus a little static state: init stores the application context that
 * getPhoneNumber needs, and setScreenSize records the screen dimensions. The time helpers share
 * parseTime, so getFormatTime and getDateToString accept the same inputs and fall back to the raw
 * text in the same way.
 */
package com.pd.jlm.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the host screens and the plug-in: toasts, logging, time formatting,
 * file names, version info, soft keyboard and screen size.
 */
public class Utils {

    private static final String TAG = "D5Home";

    private static int screenWidth;
    private static int screenHeight;
    /** The application context, set by D5HomeApplication.onCreate. */
    private static Context sAppContext;

    /**
     * Keeps the application context rather than the one passed in, so holding it in a static field
     * does not pin an Activity.
     */
    public static void init(Context context) {
        sAppContext = context.getApplicationContext();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void debug(String msg) {
        // A null message is replaced with the text "null" before logging, so callers may pass any
        // value.
        Log.d(TAG, msg == null ? "null" : msg);
    }

    /**
     * Disables the view for the given milliseconds so a second tap cannot resubmit.
     */
    public static void avoidDuplicateSubmit(final View view, int ms) {
        if (view == null) {
            return;
        }
        // The view is disabled at once and re-enabled by a Runnable posted to its own queue after
        // ms milliseconds.
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, ms);
    }

    /** The current time as "yyyy-MM-dd HH:mm:ss". */
    public static String getNowTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /** Seconds since the epoch of the coming midnight (the end of today). */
    public static int getTimeNight() {
        // Clearing the hour down to the millisecond gives this morning's midnight, and adding one
        // day moves it to the next one, so a call at 15:30 returns the midnight ahead.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, 1);
        return (int) (c.getTimeInMillis() / 1000L);
    }

    private static Date parseTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        String t = time.trim();
        // Four-digit years are tried first. The parser is strict (setLenient false), so an
        // out-of-range field such as month 13 fails instead of rolling over.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yy-MM-dd HH:mm:ss"};
        for (String p : patterns) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p, Locale.getDefault());
                f.setLenient(false);
                Date d = f.parse(t);
                // The two-digit pattern is kept only when the first '-' is at index 2, that is,
                // when the year part has exactly two digits.
                if (p.startsWith("yy-") && t.indexOf('-') != 2) {
                    continue;
                }
                return d;
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        // Null means neither pattern matched, and both callers then show the input unchanged.
        return null;
    }

    /**
     * Timeline time: "HH:mm" for today, "MM-dd HH:mm" within this year, else "yyyy-MM-dd HH:mm".
     * A value that cannot be read is shown as it is.
     */
    public static String getFormatTime(String time) {
        Date d = parseTime(time);
        if (d == null) {
            return time == null ? "" : time;
        }
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        String pattern;
        // Today needs both the year and the day of the year to match, since the day of the year
        // alone repeats every year.
        if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && c.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            pattern = "HH:mm";
        } else if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "yyyy-MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(d);
    }

    /**
     * A date ("yyyy-MM-dd HH:mm:ss" or "yy-MM-dd HH:mm:ss") as
     * "MM-dd HH:mm". A value that cannot be read is shown as it is.
     */
    public static String getDateToString(String time) {
        Date d = parseTime(time);
        if (d == null) {
            return time == null ? "" : time;
        }
        return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(d);
    }

    /** The file name of a path or URL: the part after the last '/'. */
    public static String getNameByPath(String path) {
        if (path == null) {
            return "";
        }
        // lastIndexOf gives -1 when there is no '/', so +1 selects the whole string; "a/b/c.jpg"
        // gives "c.jpg".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The file name of a path or URL without its extension. */
    public static String getNameByPathNoExt(String path) {
        String name = getNameByPath(path);
        int dot = name.lastIndexOf('.');
        // The test dot > 0 keeps a name with a leading dot, such as ".nomedia", whole; "c.tar.gz"
        // gives "c.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The SIM's own line number, or "" when it is not known. */
    public static String getPhoneNumber() {
        Context context = sAppContext;
        // Before init has run there is no context, so the answer is an empty string instead of an
        // exception.
        if (context == null) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * The manifest version code, or 0 when the package info cannot be read.
     */
    public static int getVersionNum(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The manifest version name, or an empty string on failure.
     */
    public static String getVersionText(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static void openWebUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a context that is not an Activity, such as the application context, start
        // the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // which gives 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public static void hideSoftKey(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // Uses the view's window token, so the view must belong to the window whose keyboard
            // is open.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyBoard(EditText editText) {
        // The focusable flags are set first because requestFocus does nothing on a view that
        // cannot take focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** A phone number: digits with an optional leading '+', '-' separators allowed, 5 to 20 digits. */
    public static boolean isPhoneNumber(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // The whole trimmed text must match an optional '+', a digit, then 4 to 19 digits, dashes
        // or spaces, so "12345" passes and "1234" fails.
        return text.trim().matches("\\+?[0-9][0-9\\- ]{4,19}");
    }
}
