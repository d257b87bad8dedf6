/*
 * Couples a timeline with the sending of tracking events that belong to its ads.
 */
package com.brightcove.ssai.tracking;

import com.brightcove.ssai.timeline.Timeline;

import java.util.List;

/**
 * Fires tracking events for the ads of a timeline.
 */
public interface Tracker {

    Timeline getTimeline();

    void track(List<TrackingEvent> trackingEvents);
}
