/*
 * Holds one process-wide Otto Bus built with ThreadEnforcer.ANY, so any thread may post or
 * register; getInstance always returns that same instance.
 */
package com.pd.util;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The one event bus of the app (host and plug-ins). Events are posted from UDP, TCP and HTTP
 * worker threads and delivered on the posting thread, so the bus enforces no thread.
 */
public class BusProvider {

    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    public static Bus getInstance() {
        return BUS;
    }

    private BusProvider() {
    }
}
