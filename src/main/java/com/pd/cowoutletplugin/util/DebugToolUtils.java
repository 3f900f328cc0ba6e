/*
 * Writes debug text to the Android error log under the "syso" tag, only while CowCons.DEBUG_ON_OFF
 * is true.
 */
package com.pd.cowoutletplugin.util;

import android.util.Log;

/**
 * 自定义调试工具
 */
public class DebugToolUtils
{
    public static void syso(String str)
    {
        if (CowCons.DEBUG_ON_OFF)
        {
            Log.e("syso", "------------------>" + str);
        }
    }

    public static void syso(Class<?> clazz, String str)
    {
    }
}
