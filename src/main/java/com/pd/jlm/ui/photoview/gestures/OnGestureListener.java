package com.pd.jlm.ui.photoview.gestures;

/**
 * Interface definition for callbacks to be invoked by a {@link GestureDetector}
 * when it detects touch gestures.
 */
public interface OnGestureListener {

    /**
     * Callback fired when a pointer is dragged across the screen.
     * 
     * @param dx - The change of the pointer's x coordinate.
     * @param dy - The change of the pointer's y coordinate.
     */
    public void onDrag(float dx, float dy);

    /**
     * Callback fired when the pointer is flung across the screen.
     * 
     * @param startX - The x coordinate of the initial touch.
     * @param startY - The y coordinate of the initial touch.
     * @param velocityX - The velocity of the pointer in the x axis.
     * @param velocityY - The velocity of the pointer in the y axis.
     */
    public void onFling(float startX, float startY, float velocityX,
            float velocityY);

    /**
     * Callback fired when the users performs a scaling gesture.
     * 
     * @param scaleFactor - The amount to scale by, <code>1.0f</code> = no change.
     * @param focusX - The x coordinate of the scale gesture.
     * @param focusY - The y coordinate of the scale gesture.
     */
    public void onScale(float scaleFactor, float focusX, float focusY);
    
}
