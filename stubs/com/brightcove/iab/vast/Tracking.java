// IAB VAST/VMAP model: outside code, not served. A VAST Tracking URL with its event.
package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import java.net.URI;

public class Tracking extends XppBase {

    public enum Type {
        UNSUPPORTED, CREATIVE_VIEW, START, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, COMPLETE, PROGRESS,
        PAUSE, RESUME, SKIP, FULLSCREEN, EXIT_FULLSCREEN
    }

    private long mOffsetUs = -1;

    @Override
    protected void finish() {
        mOffsetUs = toTimeUs(property("offset"));
    }

    /**
     * Turns an "n%" offset into time, once the Linear's duration is known.
     */
    void resolveOffset(long durationUs) {
        double percent = toPercent(property("offset"));
        if (percent >= 0) {
            mOffsetUs = Math.round(durationUs * percent / 100);
        }
    }

    /**
     * @return the event attribute as a type; UNSUPPORTED for any other, never null.
     */
    public Type getEventAsEnum() {
        String event = property("event") != null ? property("event").trim() : "";
        switch (event) {
            case "creativeView":
                return Type.CREATIVE_VIEW;
            case "start":
                return Type.START;
            case "firstQuartile":
                return Type.FIRST_QUARTILE;
            case "midpoint":
                return Type.MIDPOINT;
            case "thirdQuartile":
                return Type.THIRD_QUARTILE;
            case "complete":
                return Type.COMPLETE;
            case "progress":
                return Type.PROGRESS;
            case "pause":
                return Type.PAUSE;
            case "resume":
                return Type.RESUME;
            case "skip":
                return Type.SKIP;
            case "fullscreen":
                return Type.FULLSCREEN;
            case "exitFullscreen":
                return Type.EXIT_FULLSCREEN;
            default:
                return Type.UNSUPPORTED;
        }
    }

    public URI getTextAsUri() {
        return toUri(text());
    }

    /**
     * @return the offset attribute in µs, -1 when none.
     */
    public long getOffsetUs() {
        return mOffsetUs;
    }

    /**
     * @return the offset attribute in ms, -1 when none.
     */
    public int getOffsetAsPosition() {
        return toPosition(mOffsetUs);
    }
}
