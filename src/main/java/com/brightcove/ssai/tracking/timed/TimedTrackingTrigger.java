/*
 * Each implementation picks the tracking events of a timeline that fall due as the playhead moves
 * from startPosition to playheadPosition.
 */
package com.brightcove.ssai.tracking.timed;

import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.List;

/**
 * One tick rule: the tracking events due between two playhead positions, never null.
 */
public interface TimedTrackingTrigger {

    List<TrackingEvent> getTriggeredTrackingEvent(Timeline timeline, long startPosition,
            long playheadPosition);
}
