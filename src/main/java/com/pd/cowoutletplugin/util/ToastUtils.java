/*
 * Shows a short Toast from either a literal message or a string resource id. It must be called on
 * a thread with a Looper, normally the main thread.
 */
package com.pd.cowoutletplugin.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showText(Context context, String msg) {

        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showText(Context context, int resId) {

        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

}
