/*
 * A ViewPager subclass whose only change is a guard around touch interception.
 */
package com.pd.jlm.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of the full-screen album viewer. A zoomed PhotoView can make ViewPager's touch
 * interception throw (pointer index out of range); such events are dropped instead.
 */
public class PhotoImageViewPager extends ViewPager {

	public PhotoImageViewPager(Context context) {
		super(context);
	}

	public PhotoImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false means the pager does not take the gesture, so it stays with the
			// child view for that event.
			return false;
		}
	}
}
