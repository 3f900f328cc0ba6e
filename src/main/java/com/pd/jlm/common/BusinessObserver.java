/*
 * The callback contract for screens: tap handling from View.OnClickListener, plus business events
 * delivered by topic and status.
 */
package com.pd.jlm.common;

import android.view.View;

/**
 * Implemented by every screen (BaseActivity): taps, and business events sent to the screen
 * (topic, status and the event's data).
 */
public interface BusinessObserver extends View.OnClickListener {

    void onClick(View v);

    void onReceive(int topic, int status, Object userData);
}
