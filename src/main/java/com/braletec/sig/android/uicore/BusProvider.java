/*
 * Holds one Otto event bus, created at class load, that is shared by every caller of getBus.
 */
package com.braletec.sig.android.uicore;

import com.squareup.otto.Bus;

public class BusProvider {
    private static final Bus bus = new Bus();
    public static Bus getBus(){
        return bus;
    }
}
