/*
 * Supplies item views by index plus an empty-item view, reports the item count, and registers or
 * unregisters DataSetObserver instances.
 */
package com.pd.jlm.ui.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    View getEmptyItem(View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);

    View getItem(int index, View convertView, ViewGroup parent);

    int getItemsCount();
}
