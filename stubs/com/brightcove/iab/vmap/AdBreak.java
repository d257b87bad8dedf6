// IAB VAST/VMAP model: outside code, not served. A VMAP AdBreak.
package com.brightcove.iab.vmap;

import com.brightcove.iab.common.Extensions;
import com.brightcove.iab.impl.XppBase;
import com.brightcove.iab.vast.Ad;
import com.brightcove.iab.vast.Creative;
import com.brightcove.iab.vast.VAST;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Locale;

/**
 * Equality is identity (breaks are map keys). Time offsets: "start" is 0, "end" is
 * Long.MAX_VALUE µs (2147483646 as a position), "n%" is a share of the content length, "#n" is
 * {@link OffsetType#POSITION} with no time (-1); a value that is none of these is -1.
 */
public class AdBreak extends XppBase {

    public enum Type { LINEAR, UNSUPPORTED }

    public enum OffsetType { START, END, TIME, PERCENTAGE, POSITION, INVALID }

    private static final int END_POSITION = 2147483646;

    private AdSource mAdSource;
    private Extensions mExtensions;
    private OffsetType mOffsetType = OffsetType.INVALID;
    private long mTimeOffsetUs = -1;
    private int mTimeOffsetAsPosition = -1;

    @Override
    protected void child(String name, XmlPullParser parser) throws XmlPullParserException, IOException {
        if ("AdSource".equals(name) && mAdSource == null) {
            mAdSource = new AdSource();
            mAdSource.read(parser);
        } else if ("Extensions".equals(name) && mExtensions == null) {
            mExtensions = new Extensions();
            mExtensions.read(parser);
        } else {
            super.child(name, parser);
        }
    }

    /**
     * Works out the offset once the VMAP (and its content length, -1 when unknown) has been read.
     */
    void resolveTimeOffset(long contentLengthUs) {
        String offset = getTimeOffset() != null ? getTimeOffset().trim() : "";
        double percent = toPercent(offset);
        if ("start".equals(offset)) {
            mOffsetType = OffsetType.START;
            mTimeOffsetUs = 0;
        } else if ("end".equals(offset)) {
            mOffsetType = OffsetType.END;
            mTimeOffsetUs = Long.MAX_VALUE;
        } else if (offset.startsWith("#") && toInt(offset.substring(1), -1) >= 0) {
            mOffsetType = OffsetType.POSITION;
            mTimeOffsetUs = -1;
        } else if (percent >= 0) {
            mOffsetType = OffsetType.PERCENTAGE;
            mTimeOffsetUs = contentLengthUs >= 0 ? Math.round(contentLengthUs * percent / 100) : -1;
        } else if (toTimeUs(offset) >= 0) {
            mOffsetType = OffsetType.TIME;
            mTimeOffsetUs = toTimeUs(offset);
        }
        if (mOffsetType == OffsetType.END) {
            mTimeOffsetAsPosition = END_POSITION;
        } else {
            mTimeOffsetAsPosition = toPosition(mTimeOffsetUs);
        }
    }

    public String getBreakId() {
        return property("breakId");
    }

    public String getBreakType() {
        return property("breakType");
    }

    /**
     * @return LINEAR when the first of the comma-separated break types is "linear", else UNSUPPORTED.
     */
    public Type getTypeAsEnum() {
        String breakType = getBreakType() != null ? getBreakType().split(",")[0].trim().toLowerCase(Locale.ROOT) : "";
        return "linear".equals(breakType) ? Type.LINEAR : Type.UNSUPPORTED;
    }

    public AdSource getAdSource() {
        return mAdSource;
    }

    /**
     * @return the break-level extensions, or null when there are none.
     */
    public Extensions getExtensions() {
        return mExtensions;
    }

    /**
     * @return the raw timeOffset attribute.
     */
    public String getTimeOffset() {
        return property("timeOffset");
    }

    public long getTimeOffsetUs() {
        return mTimeOffsetUs;
    }

    /**
     * @return the kind of timeOffset, never null.
     */
    public OffsetType getOffsetType() {
        return mOffsetType;
    }

    /**
     * @return the offset in ms; 2147483646 for "end"; -1 when there is no time offset.
     */
    public int getTimeOffsetAsPosition() {
        return mTimeOffsetAsPosition;
    }

    public void setTimeOffsetAsPosition(int timeOffsetAsPosition) {
        mTimeOffsetAsPosition = timeOffsetAsPosition;
    }

    /**
     * @return the sum of the Linear durations of the break's VAST, in µs (0 without one).
     */
    public long getDurationUs() {
        long duration = 0;
        VAST vast = getVAST();
        if (vast != null) {
            for (Ad ad : vast.getAdList()) {
                if (ad.getInLine() == null) {
                    continue;
                }
                for (Creative creative : ad.getInLine().getCreatives()) {
                    if (creative.getLinear() != null) {
                        duration += creative.getLinear().getDurationUs();
                    }
                }
            }
        }
        return duration;
    }

    /**
     * @return {@link #getDurationUs()} in ms.
     */
    public int getDuration() {
        return toPosition(getDurationUs());
    }

    private VAST getVAST() {
        if (mAdSource == null) {
            return null;
        }
        VASTData vastData = mAdSource.getVASTData();
        return vastData != null ? vastData.getVAST() : null;
    }
}
