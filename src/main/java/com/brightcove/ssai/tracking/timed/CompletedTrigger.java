/*
 * Decides on each tick whether the ad at the start position has just finished. When it has, it
 * emits that ad's linear COMPLETE tracking events and returns them. The ad is looked up at the
 * start position rather than at the playhead, so the ad that was playing is still found after the
 * playhead has moved past its end. Completion is detected in one of three ways: the tick's span
 * crosses the ad end, the playhead lands exactly on the ad end, or a static timeline has reached
 * its total length. A tick whose position did not move produces nothing.
 */
package com.brightcove.ssai.tracking.timed;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.TrackingType;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.block.TimelineBlock;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.List;

class CompletedTrigger implements TimedTrackingTrigger {

    private static final String TAG = CompletedTrigger.class.getSimpleName();

    private final EventEmitter mEventEmitter;

    private CompletedTrigger(EventEmitter eventEmitter) {
        mEventEmitter = eventEmitter;
    }

    static CompletedTrigger create(EventEmitter eventEmitter) {
        return new CompletedTrigger(eventEmitter);
    }

    /**
     * True only for a STATIC timeline whose playhead is at or beyond its total length; a dynamic
     * timeline at that point gives false.
     */
    private boolean isEndOfLastPostRoll(Timeline timeline, long playheadPosition) {
        boolean isStaticTimeline = timeline.getType() == Timeline.Type.STATIC;
        long totalLength = timeline.getTotalLength();
        boolean isEndOfTimeline = playheadPosition >= totalLength;
        if (!isStaticTimeline && isEndOfTimeline) {
            String message = String.format(
                    "We entered in an odd dynamic timeline state." +
                            "Timeline total length is %s and the current playhead position is %s",
                    totalLength, playheadPosition);
        }
        return isStaticTimeline && isEndOfTimeline;
    }

    /**
     * Covers the case the half-open range check misses. With start 10000, playhead 15000 and ad
     * end 15000, isValueInBetween is false because its end is exclusive, but this returns true.
     */
    private boolean isExactlyEndOfAd(long adEndPosition, long endPosition) {
        return endPosition == adEndPosition;
    }

    /**
     * Fetches only linear creative events, emits each one as a player beacon, and returns the same
     * list for the tracker to send.
     */
    private List<TrackingEvent> onEventTriggered(Ad<?> ad) {
        List<TrackingEvent> trackingEvents =
                ad.getCreativeTrackingEvents(TrackingType.COMPLETE, Ad.Type.LINEAR);
        Triggers.emitTrackingEvents(mEventEmitter, trackingEvents, TrackingType.COMPLETE);
        return trackingEvents;
    }

    @Override
    public List<TrackingEvent> getTriggeredTrackingEvent(Timeline timeline, long startPosition,
            long playheadPosition) {
        // Check if playheadPosition moved, so that we don't trigger it multiple times.
        if (startPosition != playheadPosition) {
            // Uses the block at the start position so the ad just left is found even when the
            // playhead already lies past its end.
            TimelineBlock startTimelineBlock = timeline.getTimelineBlockAt(startPosition);
            if (startTimelineBlock != null && startTimelineBlock.isAd()) {
                Ad ad = startTimelineBlock.getAdPod().getAdAt(startPosition);
                if (ad != null) {
                    boolean triggerCompleted = false;
                    // Example: for an ad ending at 15000 and a tick from 14500 to 15500, 14500 <=
                    // 15000 < 15500 holds, so COMPLETE fires. A later tick starting past 15000 no
                    // longer has this end in its range.
                    long adEndPosition = ad.getAbsoluteEndPosition();
                    if (Triggers.isValueInBetween(adEndPosition, startPosition, playheadPosition)) {

                        triggerCompleted = true;
                    } else if (isExactlyEndOfAd(adEndPosition, playheadPosition)) {

                        triggerCompleted = true;
                    } else if (isEndOfLastPostRoll(timeline, playheadPosition)) {

                        triggerCompleted = true;
                    }
                    if (triggerCompleted) {
                        return onEventTriggered(ad);
                    }
                }
            }
        }
        // Returned when the position did not move, no ad is at the start position, or no
        // completion was detected; TimedTracker sends nothing for an empty list.
        return Collections.emptyList();
    }
}
