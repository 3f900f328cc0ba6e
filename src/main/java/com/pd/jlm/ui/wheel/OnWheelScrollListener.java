package com.pd.jlm.ui.wheel;

/**
 * Started and finished are separate callbacks, so work can be deferred until the wheel stops.
 */
public interface OnWheelScrollListener {
    /**
     * 回调函数 当WheelView滚动时开始
     * 
     * @param wheel the wheel view
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 回调函数 当WheelView滚动时结束
     * 
     * @param wheel the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
