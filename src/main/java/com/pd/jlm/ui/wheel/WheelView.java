/*
 * A bare View subclass with only the two standard constructors; it adds no drawing or touch
 * handling of its own.
 */
package com.pd.jlm.ui.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wheel picker view that the OnWheel* listeners report on. Nothing in the app shows one.
 */
public class WheelView extends View {

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
