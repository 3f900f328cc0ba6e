/*
 * Replaces WifiManager for any test that lists this class in @Config, so each call to
 * getScanResults returns a separate list.
 */
package com.pd.plugin.jlm.adding;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The Wi-Fi service as Android has it: each getScanResults() is a new list (Robolectric hands
 * out its own list, which the app clears before scanning again).
 */
@Implements(WifiManager.class)
public class FreshScans extends ShadowWifiManager {

    @Implementation
    @Override
    protected List<ScanResult> getScanResults() {
        // Because the copy is what gets cleared, the shadow's stored results survive for later
        // calls.
        return new ArrayList<>(super.getScanResults());
    }
}
