/*
 * Supplies string items by index, their count and a maximum length.
 */
package com.pd.jlm.ui.wheel;

public interface WheelAdapter {

    String getItem(int index);

    int getItemsCount();

    int getMaximumLength();
}
