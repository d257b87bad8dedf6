/*
 * Connects player playback events and ad-pod notifications to ad events and internal listeners.
 * The handler subscribes to didPlay, didPause and completed, reads the position or duration from
 * the event, and passes it to every registered PlaybackListener through one composite listener.
 * While the timeline manager reports an ad playing, it also re-emits pause and resume as adPaused
 * and adResumed, with the ad's id and title added. As an AdPodListener it emits adBreakStarted and
 * adBreakCompleted with duration, playhead and stitched-position properties, and removeListeners
 * drops both the event subscriptions and the playback listeners.
 */
package com.brightcove.ssai;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.ad.AdPodListener;
import com.brightcove.ssai.player.PlaybackListener;
import com.brightcove.ssai.timeline.TimelineManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@ListensFor(events = {"didPlay", "didPause",
        "completed"})
@Emits(events = {"adBreakStarted",
        "adBreakCompleted", "adPaused", "adResumed"})
class EventHandler extends AbstractComponent implements AdPodListener {

    private final TimelineManager mTimelineManager;
    private final Set<PlaybackListener> playbackListeners = new HashSet<>();

    // Each case prefers the Long property and falls back to the Integer one, so a value past int
    // range is kept when the emitter supplies the long form; e.g. an event with only duration
    // 30000 goes through getIntegerProperty and is widened to 30000L. Other event types fall
    // through the switch untouched. The lambda reads mPlaybackListener only when it runs, so that
    // field being declared further down is no problem.
    private EventListener mPlaybackEventHandler = event -> {
        long currentPosition;
        switch (event.getType()) {
            case "completed":
                long duration;

                if (event.properties.containsKey("durationLong")) {
                    duration = event.getLongProperty("durationLong");
                } else {
                    duration = event.getIntegerProperty("duration");
                }

                this.mPlaybackListener.onComplete(duration);
                break;
            case "didPause":

                if(event.properties.containsKey("playheadPositionLong")){
                  currentPosition = event.getLongProperty("playheadPositionLong");
                } else {
                  currentPosition = event.getIntegerProperty("playheadPosition");
                }

                // Playback listeners are told first, and only then does emitAdPauseEvent ask the
                // timeline manager whether an ad is playing.
                this.mPlaybackListener.onPause(currentPosition);

                emitAdPauseEvent(event);

                break;
            case "didPlay":

                if(event.properties.containsKey("playheadPositionLong")){
                    currentPosition = event.getLongProperty("playheadPositionLong");
                } else {
                    currentPosition = event.getIntegerProperty("playheadPosition");
                }

                this.mPlaybackListener.onPlay(currentPosition);


                emitAdResumeEvent(event);

                break;
        }
    };

    // The copy leaves the original event's map unchanged; when getPlayingAd returns null the copy
    // comes back with no adId or adTitle.
    private Map<String, Object> copyPropertiesAndApendAdInfo(Map<String, Object> properties) {

        Map<String, Object> propertyMap = new HashMap<>(properties);

        Ad ad = mTimelineManager.getPlayingAd();

        if (ad != null) {
            propertyMap.put("adId", ad.getId());
            propertyMap.put("adTitle", ad.getTitle());
        }

        return propertyMap;
    }

    // Pausing plain content emits nothing here; only a pause during an ad produces adPaused.
    private void emitAdPauseEvent(Event event) {
        if (mTimelineManager.isPlayingAd()) {
            eventEmitter.emit("adPaused",
                    copyPropertiesAndApendAdInfo(event.properties));
        }
    }

    private void emitAdResumeEvent(Event event) {
        if (mTimelineManager.isPlayingAd()) {
            eventEmitter.emit("adResumed",
                    copyPropertiesAndApendAdInfo(event.properties));
        }
    }

    // Composite listener that forwards each call to the set; since the set is a HashSet, the order
    // among listeners is not defined.
    private PlaybackListener mPlaybackListener = new PlaybackListener() {
        @Override
        public void onComplete(long position) {
            for (PlaybackListener listener : playbackListeners) {
                listener.onComplete(position);
            }
        }

        @Override
        public void onPlay(long currentPosition) {
            for (PlaybackListener listener : playbackListeners) {
                listener.onPlay(currentPosition);
            }
        }

        @Override
        public void onPause(long currentPosition) {
            for (PlaybackListener listener : playbackListeners) {
                listener.onPause(currentPosition);
            }
        }
    };

    // One handler instance serves all three event types and switches on the event type itself.
    EventHandler(EventEmitter eventEmitter, TimelineManager timelineManager) {
        super(eventEmitter, EventHandler.class);

        mTimelineManager = timelineManager;

        addListener("didPlay", mPlaybackEventHandler);
        addListener("didPause", mPlaybackEventHandler);
        addListener("completed", mPlaybackEventHandler);
    }

    // Both the int and long forms are put so readers of either key work, matching the fallback
    // reads above; a pod duration of 30000L gives duration 30000 and durationLong 30000. The
    // playhead starts at 0, and stitchedPosition is the pod's absolute start position cast to int.
    @Override
    public void onAdPodStarted(AdPod adPod) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("duration", (int) adPod.getDuration());
        properties.put("durationLong", adPod.getDuration());

        properties.put("playheadPosition", 0);
        properties.put("playheadPositionLong", (long) 0);

        properties.put("stitchedPosition", (int) adPod.getAbsoluteStartPosition());
        properties.put("adPod", adPod);

        eventEmitter.emit("adBreakStarted", properties);
    }

    // At the end the playhead equals the pod duration, and stitchedPosition is the pod's absolute
    // end position.
    @Override
    public void onAdPodEnded(AdPod adPod) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("duration", (int) adPod.getDuration());
        properties.put("durationLong", adPod.getDuration());

        properties.put("playheadPosition", (int) adPod.getDuration());
        properties.put("playheadPositionLong", adPod.getDuration());

        properties.put("stitchedPosition", (int) adPod.getAbsoluteEndPosition());
        properties.put("adPod", adPod);

        eventEmitter.emit("adBreakCompleted", properties);
    }

    /**
     * Adds a {@code PlaybackListener} to this {@code EventHandler}
     *
     * @param listener to add
     */
    public void addPlaybackListener(PlaybackListener listener) {
        // Adding the same listener twice keeps one entry, because the set holds each listener
        // once.
        playbackListeners.add(listener);
    }

    /**
     * Removes all previously added {@code PlaybackListener}s from this {@code EventHandler}
     */
    public void removeAllPlaybackListeners() {
        playbackListeners.clear();
    }

    /**
     * Removes a previously added {@code PlaybackListener} from this {@code EventHandler}
     *
     * @param listener to remove
     */
    public void removePlaybackListener(PlaybackListener listener) {
        playbackListeners.remove(listener);
    }

    // Clearing the playback listeners too means a discarded handler no longer forwards play, pause
    // or complete calls.
    @Override
    public void removeListeners() {
        super.removeListeners();
        removeAllPlaybackListeners();
    }
}
