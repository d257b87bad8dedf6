// IAB VAST/VMAP model: outside code, not served. A VAST Linear creative.
package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Linear extends XppBase {

    private final List<Tracking> mTrackingEvents = new ArrayList<>();
    private VideoClicks mVideoClicks;

    @Override
    protected void child(String name, XmlPullParser parser) throws XmlPullParserException, IOException {
        if ("TrackingEvents".equals(name)) {
            readList(parser, "Tracking", Tracking::new, mTrackingEvents);
        } else if ("VideoClicks".equals(name) && mVideoClicks == null) {
            mVideoClicks = new VideoClicks();
            mVideoClicks.read(parser);
        } else {
            super.child(name, parser);
        }
    }

    @Override
    protected void finish() {
        for (Tracking tracking : mTrackingEvents) {
            tracking.resolveOffset(getDurationUs());
        }
    }

    /**
     * @return the Duration in µs, 0 when absent or not a time.
     */
    public long getDurationUs() {
        return Math.max(0, toTimeUs(property("Duration")));
    }

    /**
     * @return the Duration in ms.
     */
    public int getDurationAsPosition() {
        return toPosition(getDurationUs());
    }

    /**
     * @return the skipoffset ("HH:MM:SS(.mmm)" or "n%" of the duration) in ms, -1 when none.
     */
    public int getSkipoffsetAsPosition() {
        String skipoffset = property("skipoffset");
        double percent = toPercent(skipoffset);
        if (percent >= 0) {
            return toPosition(Math.round(getDurationUs() * percent / 100));
        }
        return toPosition(toTimeUs(skipoffset));
    }

    /**
     * @return the VideoClicks, or null.
     */
    public VideoClicks getVideoClicks() {
        return mVideoClicks;
    }

    public List<Tracking> getTrackingEvents() {
        return mTrackingEvents;
    }
}
