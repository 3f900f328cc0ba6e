package com.pd.jlm.ui.wheel;

/**
 * The listener receives the wheel itself, so one listener can serve several wheels.
 */
public interface OnWheelChangedListener {
    /**
     * 回调函数 当WheelView滚动时
     * @param wheel the WheelView whose state has changed.
     * @param oldValue
     * @param newValue
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
