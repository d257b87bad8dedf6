/*
 * Turns one VMAP ad break into an AdBreak with absolute millisecond positions. apply resolves the
 * break id and converts duration and time offset from microseconds. It places the break relative
 * to nextBreakStart and caps its end at the payload length. It then takes the VAST from the
 * AdSource, sorts its ads by sequence number and maps each through an AdMapper, laying valid ads
 * back to back from the break start. A missing AdSource, VAST data or VAST throws
 * InvalidVMAPException.
 */
package com.brightcove.ssai.ad;

import android.text.TextUtils;

import com.brightcove.iab.vast.VAST;
import com.brightcove.iab.vmap.AdSource;
import com.brightcove.iab.vmap.VASTAdData;
import com.brightcove.iab.vmap.VASTData;
import com.brightcove.player.util.functional.Function2;
import com.brightcove.ssai.exception.InvalidVMAPException;
import com.brightcove.ssai.timeline.Timeline;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

/**
 * Map {@link com.brightcove.iab.vmap.AdBreak} to {@link AdBreak}.
 */
public class AdBreakMapper implements Function2<com.brightcove.iab.vmap.AdBreak, Long, AdBreak> {
    /**
     * Used as the break offset when the VMAP time offset is Long.MAX_VALUE.
     */
    private final long mContentLength;
    /**
     * Upper bound for every break end, and also handed to each AdMapper.
     */
    private final long mPayloadLength;

    public AdBreakMapper(long contentDuration, long payloadDuration) {
        mContentLength = contentDuration;
        mPayloadLength = payloadDuration;
    }

    @Override
    public AdBreak apply(com.brightcove.iab.vmap.AdBreak argument,
                         Long nextBreakStart) throws InvalidVMAPException {

        String breakId = argument.getBreakId() != null ? argument.getBreakId() : "";
        AdSource adSource = argument.getAdSource();
        String adBreakId;

        // Use the AdBreak ID if it's non-empty. Otherwise, use the AdSource ID.
        if (TextUtils.isEmpty(breakId)) {
            // Falls back to the AdSource id, then to an empty string, so the id is never null;
            // this runs before the null AdSource check below.
            adBreakId = adSource != null && adSource.getId() != null ? adSource.getId() : "";
        } else {
            adBreakId = breakId;
        }

        long duration = argument.getDurationUs() / Timeline.MILLISECONDS_IN_MICROS;
        long timeOffset;

        if (argument.getTimeOffsetUs() == Long.MAX_VALUE) {
            timeOffset = mContentLength;
        } else {
            timeOffset = argument.getTimeOffsetUs() / Timeline.MILLISECONDS_IN_MICROS;
        }

        // The absolute position of this {@code AdBreak}
        long start;

        // A POSITION offset starts the break exactly at nextBreakStart; any other type adds the
        // offset, e.g. 5000 + 2000 = 7000.
        if (argument.getOffsetType().equals(com.brightcove.iab.vmap.AdBreak.OffsetType.POSITION)) {
            start = nextBreakStart;
        } else {
            start = nextBreakStart + timeOffset;
        }

        long end = start + duration;

        // e.g. start 7000 and duration 30000 give 37000, which is cut to 35000 when the payload is
        // 35000 long.
        if (end > mPayloadLength) {
            end = mPayloadLength;
        }

        Deque<Ad> adList = new ArrayDeque<>();
        AdMapper adMapper = new AdMapper(mPayloadLength);

        if (adSource == null) {
            throw new InvalidVMAPException("AdBreak does not contain AdSource");
        }

        VASTData vastData = adSource.getVASTData();
        VASTAdData vastAdData = adSource.getVASTAdData();
        VAST vast;

        if (vastData != null || vastAdData != null) {
            if (vastData != null) {
                vast = vastData.getVAST();
            } else {
                vast = vastAdData.getVAST();
            }

            if (vast == null) {
                throw new InvalidVMAPException("VASTData does not contain VAST");
            }
        } else {
            throw new InvalidVMAPException("AdSource does not contain VASTData nor VASTAdData");
        }

        // Sort/sequence ads.
        List<com.brightcove.iab.vast.Ad> ads = vast.getAdList();

        // Collections.sort is stable, so ads with equal sequence numbers keep their VAST order.
        Collections.sort(ads, new SortBySequenceId());

        long adStart = start;

        // Each valid ad starts where the previous one ended: from 10000, durations 15000 and 30000
        // start the ads at 10000 and 25000. Invalid ads are dropped without moving the start
        // forward.
        for (com.brightcove.iab.vast.Ad ad: ads) {
            Ad mapped = adMapper.apply(ad, adStart);

            if (Ads.isValid(mapped)) {
                adList.add(mapped);
                // Get the start value for the next {@code Ad}.
                adStart += mapped.getDuration();
            }
        }

        return AdBreak.create(adBreakId, start, end, adList);
    }

    /**
     * Orders VAST ads by ascending sequence number.
     */
    private class SortBySequenceId implements Comparator<com.brightcove.iab.vast.Ad> {
        @Override
        public int compare(com.brightcove.iab.vast.Ad o1, com.brightcove.iab.vast.Ad o2) {
            return o1.getSequenceAsInt() < o2.getSequenceAsInt() ? -1 : o1.getSequenceAsInt()
                    > o2.getSequenceAsInt() ? 1 : 0;
        }
    }
}
