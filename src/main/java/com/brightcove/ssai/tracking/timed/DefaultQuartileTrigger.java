/*
 * Fires one time-based milestone of a linear ad when the playhead crosses a fixed fraction of that
 * ad's duration. Each instance is bound by its factory method to one TrackingType and one
 * fraction, so every milestone needs its own instance. On each tick the ad is found at the new
 * playhead, and both positions are converted to offsets from the ad's start. The milestone offset
 * is then tested against that span, and a match emits and returns the ad's linear creative events
 * of that type.
 */
package com.brightcove.ssai.tracking.timed;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.TrackingType;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.block.TimelineBlock;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.List;

class DefaultQuartileTrigger implements TimedTrackingTrigger {

    private final EventEmitter mEventEmitter;

    private final TrackingType mTrackingType;

    /**
     * Fraction of the ad duration at which this milestone fires; the factories use values from
     * 0.00 to 0.75.
     */
    private final double mPercentage;

    private DefaultQuartileTrigger(EventEmitter eventEmitter, TrackingType trackingType,
            double percentage) {
        mEventEmitter = eventEmitter;
        mTrackingType = trackingType;
        mPercentage = percentage;
    }

    static DefaultQuartileTrigger createCreativeViewTrigger(EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        // Creative view and start both use offset 0.00, so they fire on the same tick that crosses
        // the ad start.
        return new DefaultQuartileTrigger(eventEmitter, TrackingType.CREATIVE_VIEW, 0.00);
    }

    static DefaultQuartileTrigger createFirstQuartileTrigger(EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        return new DefaultQuartileTrigger(eventEmitter, TrackingType.FIRST_QUARTILE, 0.25);
    }

    static DefaultQuartileTrigger createMidpointTrigger(EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        return new DefaultQuartileTrigger(eventEmitter, TrackingType.MIDPOINT, 0.50);
    }

    static DefaultQuartileTrigger createStartTrigger(EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        return new DefaultQuartileTrigger(eventEmitter, TrackingType.START, 0.00);
    }

    static DefaultQuartileTrigger createThirdQuartileTrigger(EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        return new DefaultQuartileTrigger(eventEmitter, TrackingType.THIRD_QUARTILE, 0.75);
    }
    
    private List<TrackingEvent> onEventTriggered(Ad<?> ad) {
        List<TrackingEvent> trackingEvents =
                ad.getCreativeTrackingEvents(mTrackingType, Ad.Type.LINEAR);
        Triggers.emitTrackingEvents(mEventEmitter, trackingEvents, mTrackingType);
        return trackingEvents;
    }

    @Override
    public List<TrackingEvent> getTriggeredTrackingEvent(Timeline timeline, long startPosition,
            long playheadPosition) {
        // The ad is looked up at the new playhead, so a tick that moves from content into an ad
        // can still match offset 0.
        TimelineBlock startTimelineBlock = timeline.getTimelineBlockAt(playheadPosition);
        if (startTimelineBlock != null && startTimelineBlock.isAd()) {
            Ad ad = startTimelineBlock.getAdPod().getAdAt(playheadPosition);
            if (ad != null && ad.isLinear()) {
                // startPosition may lie before the ad, which gives a negative relativePosition;
                // this still lets offset 0 match.
                long relativePosition = startPosition - ad.getAbsoluteStartPosition();
                long playheadOffset = playheadPosition - ad.getAbsoluteStartPosition();
                // Example: a duration of 30000 at 0.25 gives offset 7500. A tick from ad-relative
                // 7000 to 8000 satisfies 7000 <= 7500 < 8000 and fires, while the next tick
                // starting at 8000 does not.
                long offset = Math.round(ad.getDuration() * mPercentage);
                if (Triggers.isValueInBetween(offset, relativePosition, playheadOffset)) {
                    return onEventTriggered(ad);
                }
            }
        }
        // Returned when no linear ad is at the playhead or the milestone offset lies outside this
        // tick's span.
        return Collections.emptyList();
    }
}
