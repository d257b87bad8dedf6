// IAB VAST/VMAP model: outside code, not served. The SSAI player options (live streams).
package com.brightcove.iab.ssai;

import com.brightcove.iab.impl.XppBase;

public class ClientOptions extends XppBase {

    /**
     * @return whether clientOnlyTracking is "true".
     */
    public boolean getClientOnlyTracking() {
        return "true".equalsIgnoreCase(property("clientOnlyTracking"));
    }
}
