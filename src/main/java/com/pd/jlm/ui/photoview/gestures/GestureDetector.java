package com.pd.jlm.ui.photoview.gestures;

import android.view.MotionEvent;

/**
 * Interface definition for a class that will detect gestures and send events to
 * their subscribed listener
 */
public interface GestureDetector {

    /**
     * Analyzes the given motion event and if applicable triggers the 
     * appropriate callbacks on the <code>OnGestureListener</code> supplied.
     * 
     * @param ev The current motion event.
     * @return true if the {@link OnGestureListener} consumed the event, 
     *          false otherwise.
     */
    public boolean onTouchEvent(MotionEvent ev);
    
    /**
     * 
     * @return true if the user is currently scaling via multi-touch gesture
     */
    public boolean isScaling();
    
    /**
     * 
     * @return true if the user is manually dragging the view
     */
    public boolean isDragging();

    /**
     * Sets the listener that receives the drag, fling and scale callbacks produced by
     * onTouchEvent.
     */
    public void setOnGestureListener(OnGestureListener listener);
}
