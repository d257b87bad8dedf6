/*
 * Holds the default trigger set and the two helpers the triggers share. create builds a new list
 * of eight triggers bound to one EventEmitter, in the order TimedTracker will run them.
 * emitTrackingEvents turns each event into a sendTrackingBeacon player event. isValueInBetween is
 * the half-open range test that every timed trigger uses to fire once per crossing.
 */
package com.brightcove.ssai.tracking.timed;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.TrackingType;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Triggers {

    public static List<TimedTrackingTrigger> create(EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        // A new ArrayList on each call, so each tracker gets its own trigger instances.
        List<TimedTrackingTrigger> timedTrackingTriggers = new ArrayList<>();
        timedTrackingTriggers.add(CompletedTrigger.create(eventEmitter));
        timedTrackingTriggers.add(ImpressionTrigger.create(eventEmitter));
        timedTrackingTriggers.add(DefaultQuartileTrigger.createCreativeViewTrigger(eventEmitter));
        timedTrackingTriggers.add(DefaultQuartileTrigger.createStartTrigger(eventEmitter));
        timedTrackingTriggers.add(
                DefaultQuartileTrigger.createFirstQuartileTrigger(eventEmitter));
        timedTrackingTriggers.add(DefaultQuartileTrigger.createMidpointTrigger(eventEmitter));
        timedTrackingTriggers.add(DefaultQuartileTrigger.createThirdQuartileTrigger(eventEmitter));
        timedTrackingTriggers.add(ProgressTrigger.create(eventEmitter));
        return timedTrackingTriggers;
    }

    private Triggers() {
    }

    public static void emitTrackingEvents(EventEmitter eventEmitter,
                                          List<TrackingEvent> trackingEvents, TrackingType type) {
        for (TrackingEvent trackingEvent : trackingEvents) {
            // Each event gets its own map holding the raw event and the tracking type passed in.
            Map<String, Object> properties = new HashMap<>();
            properties.put("vastTracking", trackingEvent.getRawEvent());
            properties.put("vastTrackingType", type);
            eventEmitter.emit("sendTrackingBeacon", properties);
        }
    }

    public static boolean isValueInBetween(long checkValue, long startRange, long endRange) {
        // The start is inclusive and the end exclusive. Adjacent ticks such as 0 to 500 and 500 to
        // 1000 therefore never both match the value 500, and a span whose start equals its end
        // matches nothing.
        return startRange <= checkValue && checkValue < endRange;
    }
}
