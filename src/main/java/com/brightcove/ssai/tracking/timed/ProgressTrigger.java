/*
 * Fires the PROGRESS tracking events of a linear ad whose offsets from the ad start are crossed by
 * the current tick. Unlike the quartile triggers, it can return several events from one tick. It
 * collects every progress event whose absolute time lies in the swept span. It then emits them all
 * with the PROGRESS type and returns them as one batch.
 */
package com.brightcove.ssai.tracking.timed;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.TrackingType;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.block.TimelineBlock;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ProgressTrigger implements TimedTrackingTrigger {

    private final EventEmitter mEventEmitter;

    private ProgressTrigger(EventEmitter eventEmitter) {
        mEventEmitter = eventEmitter;
    }

    static ProgressTrigger create(EventEmitter eventEmitter) {
        return new ProgressTrigger(eventEmitter);
    }

    private List<TrackingEvent> onEventTriggered(List<TrackingEvent> trackingEvents) {
        Triggers.emitTrackingEvents(mEventEmitter, trackingEvents, TrackingType.PROGRESS);
        return trackingEvents;
    }

    @Override
    public List<TrackingEvent> getTriggeredTrackingEvent(Timeline timeline, long startPosition,
            long playheadPosition) {
        TimelineBlock startTimelineBlock = timeline.getTimelineBlockAt(playheadPosition);
        if (startTimelineBlock != null && startTimelineBlock.isAd()) {
            final Ad ad = startTimelineBlock.getAdPod().getAdAt(playheadPosition);
            if (ad != null && ad.isLinear()) {
                long videoStartPosition = ad.getAbsoluteStartPosition();
                // Stays null until a match is found, so a tick with no crossings allocates nothing
                // and falls through to the empty list.
                List<TrackingEvent> trackingEvents = null;
                List<TrackingEvent> progressTrackingEvents =
                        ad.getCreativeTrackingEvents(TrackingType.PROGRESS, Ad.Type.LINEAR);
                for (TrackingEvent trackingEvent : progressTrackingEvents) {
                    // Converts the event offset to an absolute timeline position. For example, an
                    // ad start of 120000 plus an offset of 5000 gives 125000, which a tick from
                    // 124800 to 125300 matches.
                    long relativeTrackingEventStartTime = videoStartPosition + trackingEvent.getOffset();
                    if (Triggers.isValueInBetween(relativeTrackingEventStartTime, startPosition,
                            playheadPosition)) {
                        if (trackingEvents == null) {
                            trackingEvents = new ArrayList<>();
                        }
                        trackingEvents.add(trackingEvent);
                    }
                }
                // Non-null only if at least one event matched, so the batch is emitted and
                // returned once per tick.
                if (trackingEvents != null) {
                    return onEventTriggered(trackingEvents);
                }
            }
        }
        return Collections.emptyList();
    }
}
