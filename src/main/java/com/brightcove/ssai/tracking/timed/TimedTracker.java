/*
 * Drives timed ad tracking from playback ticks. Each onTick passes the start and playhead
 * positions to every configured trigger in list order. Whatever events a trigger returns are sent
 * to the remote tracker datasource. Triggers still run, and so still emit their own player events,
 * while timed events are disabled; the flag set by onTrackingConfigChanged only gates the remote
 * send. Sending is fire-and-forget: success is ignored, and a TrackingException is logged with its
 * failed events.
 */
package com.brightcove.ssai.tracking.timed;

import android.util.Log;

import com.brightcove.player.util.Objects;
import com.brightcove.ssai.data.source.SSAICallback;
import com.brightcove.ssai.exception.TrackingException;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.ticker.TickerObserver;
import com.brightcove.ssai.tracking.Tracker;
import com.brightcove.ssai.tracking.TrackerDatasource;
import com.brightcove.ssai.tracking.TrackingConfig;
import com.brightcove.ssai.tracking.TrackingConfigListener;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.List;

public class TimedTracker implements Tracker, TickerObserver, TrackingConfigListener {

    private final static String TAG = TimedTracker.class.getSimpleName();

    private final TrackerDatasource mRemoteTrackerDatasource;

    private final Timeline mTimeline;

    /**
     * Evaluated in list order on every tick; Triggers.create supplies the default order.
     */
    private final List<TimedTrackingTrigger> mTimedTrackingTriggers;

    /**
     * Set to true in the constructor, replaced on each config change, and read on every tick.
     */
    private boolean mTimedEventsEnabled;

    private TimedTracker(Timeline timeline,
                                TrackerDatasource remoteTrackerDatasource,
                                List<TimedTrackingTrigger> timedTrackingTriggers) {
        // All three dependencies are checked at construction, so a bad setup fails before the
        // first tick.
        Objects.requireNonNull(timeline, "Timeline cannot be null");
        Objects.requireNonNull(remoteTrackerDatasource, "TrackerDatasource cannot be null");
        Objects.requireNonNull(timedTrackingTriggers, "TimedTrackingTrigger cannot be null");
        mTimeline = timeline;
        mRemoteTrackerDatasource = remoteTrackerDatasource;
        mTimedTrackingTriggers = timedTrackingTriggers;
        mTimedEventsEnabled = true;
    }

    public static TimedTracker create(Timeline timeline,
                                      TrackerDatasource remoteTrackerDatasource,
                                      List<TimedTrackingTrigger> timedTrackingTriggers) {
        return new TimedTracker(timeline, remoteTrackerDatasource, timedTrackingTriggers);
    }

    private void updateTimingTrackingEvents(long startPosition, long playheadPosition) {
        List<TrackingEvent> trackingEvents;
        for (TimedTrackingTrigger timedTrackingTrigger : mTimedTrackingTriggers) {
            // Every trigger is queried even after an earlier one returned events. One tick can
            // therefore produce several sends, such as complete, impression and start, each as a
            // separate track call.
            trackingEvents = timedTrackingTrigger.getTriggeredTrackingEvent(mTimeline, startPosition,
                    playheadPosition);
            // Empty lists are never sent. A disabled config stops the send but not the beacons the
            // trigger has already emitted.
            if (!trackingEvents.isEmpty() && mTimedEventsEnabled) {
                track(trackingEvents);
            }
        }
    }


    @Override
    public Timeline getTimeline() {
        return mTimeline;
    }

    @Override
    public void onTick(long startPosition, long playheadPosition) {
        // Triggers treat this span as half-open: startPosition is included and playheadPosition is
        // excluded.
        updateTimingTrackingEvents(startPosition, playheadPosition);
    }

    @Override
    public void onTrackingConfigChanged(TrackingConfig trackingConfig) {
        // Takes effect from the next onTick call.
        mTimedEventsEnabled = trackingConfig.isTimedTrackingEventsEnabled();
    }

    @Override
    public void track(final List<TrackingEvent> trackingEvents) {
        // Null is rejected here; an empty list passes through to the datasource.
        Objects.requireNonNull(trackingEvents, "TrackingEvents cannot be null");
        mRemoteTrackerDatasource.track(trackingEvents, new SSAICallback<List<TrackingEvent>>() {
            @Override
            public void onSuccess(List<TrackingEvent> trackingEvents) {
                //noop
            }

            @Override
            public void onError(Throwable throwable) {
                // Only a TrackingException carries the failed events; any other error is dropped
                // without logging.
                if (throwable instanceof TrackingException) {
                    TrackingException trackingException = (TrackingException) throwable;
                    List<TrackingEvent> failedTrackingEvents =
                            trackingException.getFailedTrackingEvents();
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("Error uris: ").append(failedTrackingEvents);
                    Log.e(TAG, stringBuilder.toString());
                }
            }
        });
    }
}
