/*
 * Builds an ad pod from a VMAP received at a playhead position. The pod start is pushed back by
 * the time already elapsed in the break, according to the player timing data. It snaps to an
 * existing timeline pod whose start is within 500 ms, so repeated metadata for one break reuses
 * the same start. Ad breaks are laid back to back from that start, and a slate fills any gap up to
 * the break duration the timing data reports.
 */
package com.brightcove.ssai.live;

import com.brightcove.iab.ssai.Player;
import com.brightcove.iab.ssai.TimingData;
import com.brightcove.iab.vmap.AdBreak;
import com.brightcove.iab.vmap.VMAP;
import com.brightcove.player.util.functional.Function2;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.exception.InvalidVMAPException;
import com.brightcove.ssai.timeline.Timeline;

/**
 * Maps a {@link VMAP} object to a {@link AdPod} object.
 * <p>
 * The {@link VMAP} {@link AdBreak} elements are mapped to {@link com.brightcove.ssai.ad.AdBreak}
 * by linear accumulation of duration.
 * <p>
 * When the timing data reports a longer ad break duration than the mapped ad breaks cover,
 * a slate is added for the remainder.
 *
 */
public class TimedAdPodMapper implements Function2<VMAP, Long, AdPod> {

    private static final String TAG = TimedAdPodMapper.class.getSimpleName();
    /**
     * A timeline pod counts as the same pod only if its start differs by strictly less than this.
     */
    private static final int START_POSITION_TOLERANCE_MS = 500;
    private final Timeline mTimeline;

    public TimedAdPodMapper(Timeline timeline) {
        mTimeline = timeline;
    }

    /**
     * Subtracts the elapsed part of the break, its duration minus its remaining time. For example,
     * position 100000, duration 30000 and remaining 20000 give 90000. An existing pod at 89800 is
     * within tolerance, so 89800 is returned instead. Without timing data, the position itself is
     * used.
     */
    private long calculateAdBreakStartPosition(long position, TimingData timingData) {
        long startPosition = position - (timingData != null?
                (timingData.getAdBreakDurationMs() - timingData.getAdBreakRemainingMs()) : 0);
        AdPod existingAdPod = findAdPodWithPlayheadPosition(startPosition);
        if (existingAdPod != null) {
            startPosition = existingAdPod.getAbsoluteStartPosition();
        }
        return startPosition;
    }

    private AdPod findAdPodWithPlayheadPosition(long startPosition) {
        // Pods are checked in timeline order, and the first within tolerance is returned.
        for (AdPod adPod : mTimeline.getAdPods()) {
            if (Math.abs(adPod.getAbsoluteStartPosition() - startPosition) < START_POSITION_TOLERANCE_MS) {
                return adPod;
            }
        }
        return null;
    }

    @Override
    public AdPod apply(VMAP vmap, Long position) throws InvalidVMAPException {
        // A negative position skips all mapping and returns an empty pod.
        AdPod adPod = AdPod.empty();
        if (position >= 0) {
            // The VMAP must carry extensions with a player, while its timing data may be null.
            Player player = vmap.getExtensions().getPlayer();
            TimingData timingData = player.getTimingData();
            long startPosition = calculateAdBreakStartPosition(position, timingData);
            adPod = AdPod.create(startPosition);
            // Each break starts where the previous one ended. From start 90000, breaks of 15000 ms
            // and 10000 ms are placed at 90000 and 105000.
            long offset = 0L;
            for (AdBreak next : vmap.getAdBreakList()) {
                com.brightcove.ssai.ad.AdBreak adBreak = com.brightcove.ssai.ad.AdBreak.create(offset + startPosition,
                        next, new TimedAdBreakMapper(mTimeline.getContentLength()));
                adPod.addAdBreak(adBreak);
                offset += adBreak.getDuration();
            }

            // A slate is added only when the reported duration exceeds the mapped one. With
            // duration 30000 and a mapped 25000, a 5000 ms slate follows the pod's end, and with
            // no mapped breaks the slate spans the whole reported duration from the recomputed
            // start.
            if(timingData != null && timingData.getAdBreakDurationMs() > adPod.getDuration()) {
                long slateStartPositionMs;
                long slateEndPositionMs;
                if(adPod.getAdBreakList().isEmpty()) {
                    slateStartPositionMs = calculateAdBreakStartPosition(position, timingData);
                    slateEndPositionMs = slateStartPositionMs + timingData.getAdBreakDurationMs();
                } else {
                    slateStartPositionMs = adPod.getAbsoluteEndPosition();
                    slateEndPositionMs = slateStartPositionMs +
                            (timingData.getAdBreakDurationMs() - adPod.getDuration());
                }
                adPod.addAdBreak(com.brightcove.ssai.ad.AdBreak.createSlate(slateStartPositionMs, slateEndPositionMs));
            }
        }
        return adPod;
    }
}
