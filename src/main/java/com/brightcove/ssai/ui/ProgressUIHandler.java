/*
 * Turns each player progress event into an adProgress event while the timeline manager reports an
 * ad playing. The relative position and duration are read from that manager at the moment of
 * emitting.
 */
package com.brightcove.ssai.ui;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.ListensFor;
import com.brightcove.ssai.timeline.TimelineManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the progress through an ad pod. On each player "progress" while an ad pod plays, it
 * emits "adProgress" with the position into the pod and the pod's duration, in milliseconds.
 */
@ListensFor(events = {"progress"})
@Emits(events = {"adProgress"})
class ProgressUIHandler extends AbstractComponent {

    private final TimelineManager mTimelineManager;

    ProgressUIHandler(EventEmitter eventEmitter, TimelineManager timelineManager) {
        super(eventEmitter, ProgressUIHandler.class);
        mTimelineManager = timelineManager;

        addListener("progress", event -> {
            if (mTimelineManager.isPlayingAd()) {
                Map<String, Object> properties = new HashMap<>();
                // Both values are cast to int for the progressBar properties, so listeners read
                // them as integers; a new map is made for each event.
                properties.put("progressBarPlayheadPosition",
                        (int) mTimelineManager.getCurrentRelativePlayheadPosition());
                properties.put("progressBarDuration",
                        (int) mTimelineManager.getCurrentRelativeDuration());
                eventEmitter.emit("adProgress", properties);
            }
        });
    }
}
