// IAB VAST/VMAP model: outside code, not served. The SSAI extension block: content URI and lengths.
package com.brightcove.iab.ssai;

import com.brightcove.iab.impl.XppBase;

/**
 * contenturi, contentlength and payloadlength, as attributes or child elements; the lengths in
 * seconds or HH:MM:SS(.mmm).
 */
public class BrightcoveSSAI extends XppBase {

    /**
     * @return the content URI, or null.
     */
    public String getContentUri() {
        return property("contenturi");
    }

    /**
     * @return the same value as {@link #getContentUri()}.
     */
    public String getContenturi() {
        return getContentUri();
    }

    /**
     * @return the content length without ads in µs, -1 when absent or not a time.
     */
    public long getContentLengthUs() {
        return toTimeUs(property("contentlength"));
    }

    /**
     * @return the content length in ms, -1 when absent or not a time.
     */
    public int getContentlengthAsPosition() {
        return toPosition(getContentLengthUs());
    }

    /**
     * @return the stitched length (content and ads) in µs, -1 when absent or not a time.
     */
    public long getPayloadLengthUs() {
        return toTimeUs(property("payloadlength"));
    }
}
