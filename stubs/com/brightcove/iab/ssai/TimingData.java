// IAB VAST/VMAP model: outside code, not served. The SSAI timing of the current live ad break.
package com.brightcove.iab.ssai;

import com.brightcove.iab.impl.XppBase;

/**
 * adBreakDuration and adBreakRemaining in seconds or HH:MM:SS(.mmm); 0 when absent.
 */
public class TimingData extends XppBase {

    public long getAdBreakDurationMs() {
        return Math.max(0, toTimeUs(property("adBreakDuration")) / 1000);
    }

    public long getAdBreakRemainingMs() {
        return Math.max(0, toTimeUs(property("adBreakRemaining")) / 1000);
    }
}
