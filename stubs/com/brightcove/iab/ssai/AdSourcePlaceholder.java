// IAB VAST/VMAP model: outside code, not served. The SSAI placeholder of a live ad break not yet filled.
package com.brightcove.iab.ssai;

import com.brightcove.iab.impl.XppBase;

public class AdSourcePlaceholder extends XppBase {

    /**
     * @return the duration (seconds or HH:MM:SS(.mmm)) in ms; 0 when absent.
     */
    public long getDurationMs() {
        return Math.max(0, toTimeUs(property("duration")) / 1000);
    }
}
