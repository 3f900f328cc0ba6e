/*
 * Converts dp to whole pixels by the screen density, rounding half up: 3 dp at density 1.5 gives
 * 4.5 + 0.5, so 5 px.
 */
package com.pd.util;

import android.content.Context;

/**
 * dp/px conversion by the display density.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
