package com.pd.jlm.ui.wheel;

/**
 * The listener gets the clicked item's index and the wheel, so one listener can serve several
 * wheels.
 */
public interface OnWheelClickedListener {
    /**
     * 回调函数-单击一下项目
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
