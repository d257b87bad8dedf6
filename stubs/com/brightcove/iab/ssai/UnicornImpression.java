// IAB VAST/VMAP model: outside code, not served. One SSAI content impression (URL text, @time).
package com.brightcove.iab.ssai;

import com.brightcove.iab.impl.XppBase;

public class UnicornImpression extends XppBase {

    /**
     * @return the time attribute in whole seconds of content, -1 when absent or not a time.
     */
    public int getTimeAsInt() {
        long time = toTimeUs(property("time"));
        return time < 0 ? -1 : (int) (time / 1000000);
    }
}
