/*
 * Sends a linear ad's impression events on the tick whose span contains the ad's absolute start.
 * The ad is resolved in two steps: the pod at the playhead gives the ad break, and the break gives
 * the ad. Each impression is emitted on its own as a sendImpression event carrying the raw event,
 * rather than through the shared beacon helper. The same list is returned so the tracker can send
 * it.
 */
package com.brightcove.ssai.tracking.timed;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.block.TimelineBlock;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ImpressionTrigger implements TimedTrackingTrigger {

    private final EventEmitter mEventEmitter;

    private ImpressionTrigger(EventEmitter eventEmitter) {
        mEventEmitter = eventEmitter;
    }

    static ImpressionTrigger create(EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        return new ImpressionTrigger(eventEmitter);
    }

    private List<TrackingEvent> onEventTriggered(Ad<?> ad) {
        // Uses ad-level impression events rather than creative tracking events, so no linear
        // creative filter applies.
        List<TrackingEvent> trackingEvents = ad.getTrackingEvents(Ad.TrackingType.IMPRESSION);
        for (TrackingEvent trackingEvent : trackingEvents) {
            // A fresh map per event, so each emit carries exactly one raw impression.
            Map<String, Object> event = new HashMap<>();
            event.put("impression", trackingEvent.getRawEvent());
            mEventEmitter.emit("sendImpression", event);
        }
        return trackingEvents;
    }

    @Override
    public List<TrackingEvent> getTriggeredTrackingEvent(Timeline timeline, long startPosition,
            long playheadPosition) {
        TimelineBlock startTimelineBlock = timeline.getTimelineBlockAt(playheadPosition);
        if (startTimelineBlock != null && startTimelineBlock.isAd()) {
            AdBreak startAdBreak = startTimelineBlock.getAdPod().getAdBreakAt(playheadPosition);
            if (startAdBreak != null) {
                Ad ad = startAdBreak.getAdAt(playheadPosition);
                if (ad != null) {
                    // Fires when startPosition <= ad start < playheadPosition. For example, an ad
                    // at 60000 with a tick from 59500 to 60500 fires, while a tick starting at
                    // 60500 does not.
                    if (Triggers.isValueInBetween(ad.getAbsoluteStartPosition(), startPosition, playheadPosition)) {
                        // Non-linear ads are skipped even when their start is crossed.
                        if (ad.isLinear()) {
                            return onEventTriggered(ad);
                        }
                    }
                }
            }
        }
        return Collections.emptyList();
    }
}
