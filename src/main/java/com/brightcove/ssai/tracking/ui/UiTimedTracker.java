/*
 * Listens for the player's pause and play events. When the playhead then sits in a linear ad of
 * the timed tracker's timeline, it sends that ad's PAUSE or RESUME creative tracking through the
 * same tracker. A RESUME needs an earlier pause, which mPaused records. The tracker is also handed
 * out as a TickerObserver so that a ticker can drive its timed tracking.
 */
package com.brightcove.ssai.tracking.ui;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.ListensFor;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.ad.TrackingType;
import com.brightcove.ssai.timeline.ticker.TickerObserver;
import com.brightcove.ssai.tracking.TrackingEvent;
import com.brightcove.ssai.tracking.timed.TimedTracker;

import java.util.List;

/**
 * Holds the timed tracker that the ticker drives, and fires the tracking that follows the user's
 * actions during a linear ad: pause and resume.
 */
@ListensFor(events = {"didPause", "didPlay"})
public class UiTimedTracker extends AbstractComponent {

    private final TimedTracker mTimedTracker;
    // Set on every pause and cleared by the first play after it, so several plays in a row report
    // only one resume.
    private boolean mPaused;

    private UiTimedTracker(EventEmitter eventEmitter, TimedTracker timedTracker) {
        super(eventEmitter, UiTimedTracker.class);
        mTimedTracker = timedTracker;

        addListener("didPause", event -> {
            mPaused = true;
            track(TrackingType.PAUSE, event);
        });
        addListener("didPlay", event -> {
            // The first play is not a resume.
            if (mPaused) {
                mPaused = false;
                track(TrackingType.RESUME, event);
            }
        });
    }

    public static UiTimedTracker create(EventEmitter eventEmitter, TimedTracker timedTracker) {
        return new UiTimedTracker(eventEmitter, timedTracker);
    }

    // Exposes the tracker only through its TickerObserver side, for registration with a ticker.
    public TickerObserver getTimedTracker() {
        return mTimedTracker;
    }

    private void track(TrackingType trackingType, Event event) {
        // Prefers the long playhead property when the event carries it, and falls back to the int
        // one.
        long position = event.getProperties().containsKey("playheadPositionLong")
                ? event.getLongProperty("playheadPositionLong")
                : event.getIntegerProperty("playheadPosition");
        // Nothing is sent when no pod or no ad is at the position, when the ad is not linear, or
        // when the ad has no events of this type.
        AdPod adPod = mTimedTracker.getTimeline().getAdPodAt(position);
        Ad ad = adPod == null ? null : adPod.getAdAt(position);
        if (ad != null && ad.isLinear()) {
            List<TrackingEvent> trackingEvents =
                    ad.getCreativeTrackingEvents(trackingType, Ad.Type.LINEAR);
            if (!trackingEvents.isEmpty()) {
                mTimedTracker.track(trackingEvents);
            }
        }
    }
}
