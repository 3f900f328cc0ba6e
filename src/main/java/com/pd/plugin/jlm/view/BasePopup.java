/*
 * A base class for popups that appear relative to a stored parent view. Both constructors end in
 * initSelf. That method sets a transparent background, makes the popup dismiss on an outside touch
 * and take focus, and then calls the subclass's init.
 */
package com.pd.plugin.jlm.view;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public abstract class BasePopup extends PopupWindow {

    /**
     * Called from inside the superclass constructor. This happens before the subclass's field
     * initializers and constructor body run, so init must not depend on them.
     */
    public abstract void init();

    View mParentView;
    View mContentView;

    public BasePopup(View parentView, View contentView) {
        this(parentView, contentView, WindowManager.LayoutParams.WRAP_CONTENT, 
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public BasePopup(View parentView, View contentView, int w, int h) {
        super(contentView, w, h);
        this.mParentView = parentView;
        this.mContentView = contentView;
        initSelf();
    }

    protected void initSelf() {
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(true);// 设置点击屏幕其他地方弹出框消失
        this.setFocusable(true);
        init();
    }

    /**
     * The anchor is always the parentView given at construction, so callers pass only offsets.
     */
    public void showAsDropDownPop(int xOff, int yOff) {
        showAsDropDown(mParentView, xOff, yOff);
    }

    /**
     * Places the popup by gravity alone, with zero x and y offsets.
     */
    public void showAtLocationPop(int gravity) {
        showAtLocationPop(gravity, 0, 0);
    }

    public void showAtLocationPop(int gravity, int x, int y) {
        showAtLocation(mParentView, gravity, x, y);
    }
}
