/*
 * Sets up server-side ad insertion for a live stream. It builds a wrapper with a dynamic timeline
 * from the video, and it keeps the timeline's playable window in step with the player's duration
 * events. Timed metadata frames from the video display pass through a parser, which reports found
 * ad pods to the timeline and sends overlay and tracking config changes to two listener sets that
 * callers manage through the add and remove methods. The wrapper and timeline are handed to the
 * callback later through the view's message queue, and a stop event resets the timeline.
 */
package com.brightcove.ssai.live;

import android.util.Pair;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.model.Video;
import com.brightcove.player.util.Objects;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.data.source.SSAICallback;
import com.brightcove.ssai.exception.InvalidVMAPException;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.TimelineFactory;
import com.brightcove.ssai.tracking.TrackingConfig;
import com.brightcove.ssai.tracking.TrackingConfigListener;
import com.brightcove.ssai.ui.AdOverlayConfig;
import com.brightcove.ssai.ui.AdOverlayConfigListener;

import internal.ssai.live.metadata.MetadataParser;
import internal.ssai.live.metadata.TimedMetadataListener;

import java.util.HashSet;
import java.util.Set;

@Emits(events = {})
@ListensFor(events = {
        "videoDurationChanged",
        "stop",
})
public class LiveVideoOrchestrator extends AbstractComponent {

    public final Timeline timeline;
    // Listener sets are hash sets, so registering the same listener twice keeps one entry, and
    // listeners are called in the set's unspecified iteration order.
    public final Set<AdOverlayConfigListener> adOverlayConfigListeners = new HashSet<>();
    public final Set<TrackingConfigListener> trackingConfigListeners = new HashSet<>();

    public LiveVideoOrchestrator(BaseVideoView view,
                                 Video video,
                                 SSAICallback<Pair<SSAIWrapper, Timeline>> callback) throws InvalidVMAPException {
        super(view.getEventEmitter(), LiveVideoOrchestrator.class);
        
        SSAIWrapper wrapper = SSAIWrapper.createWithDynamicTimeline(video);

        timeline = TimelineFactory.create(wrapper);
        addListener("videoDurationChanged", event -> {
            int duration = event.getIntegerProperty("duration");
            int windowStart = event.getIntegerProperty("minPosition");
            int liveWindowDuration = event.getIntegerProperty("liveWindowDuration");
            int mediaDuration;
            // -1 means no fixed duration: the window follows the live window
            if (duration == -1) {
                // For example, a minPosition of 30000 and a liveWindowDuration of 60000 give a
                // mediaDuration of 90000, so the playable window runs from 30000 to 90000.
                mediaDuration = windowStart + liveWindowDuration;
            } else {
                mediaDuration = duration;
                // A fixed duration means the whole media is playable, so the window is taken to
                // start at zero.
                windowStart = 0;
            }
            timeline.updatePlayableWindow(windowStart, mediaDuration);
        });

        MetadataParser metadataParser = new MetadataParser(timeline);

        TimedMetadataListener metadataListener = new TimedMetadataListener(metadataParser,
                timeline::notifyTimedAdPodFound,
                this::onAdOverlayConfigChanged,
                this::notifyTrackingConfigChanged);

        // Without this registration, no metadata frames reach the parser, so no ad pods, overlay
        // configs or tracking configs would be reported.
        view.getVideoDisplay().setTextInformationFrameListener(metadataListener);

        Pair<SSAIWrapper, Timeline> pair = Pair.create(wrapper, timeline);

        // Posting defers the callback until after this constructor returns and the stop listener
        // below is registered, so the caller gets the pair from a fully built orchestrator.
        view.post(() -> callback.onSuccess(pair));
        addListener("stop", event -> timeline.reset());
    }

    public boolean addAdOverlayConfigListener(AdOverlayConfigListener listener) {
        Objects.requireNonNull(listener, "AdOverlayConfigListener must not be null");
        // Returns false when the listener was already registered.
        return adOverlayConfigListeners.add(listener);
    }

    public boolean addTrackingConfigListener(TrackingConfigListener listener) {
        Objects.requireNonNull(listener, "TrackingConfigListener must not be null");
        return trackingConfigListeners.add(listener);
    }

    // Passed to the metadata listener, which calls it with each overlay config parsed from the
    // stream.
    public final void onAdOverlayConfigChanged(AdOverlayConfig config) {
        for (AdOverlayConfigListener listener : adOverlayConfigListeners) {
            listener.onAdOverlayConfigChanged(config);
        }
    }

    public boolean removeAdOverlayConfigListener(AdOverlayConfigListener listener) {
        Objects.requireNonNull(listener, "AdOverlayConfigListener must not be null");
        return adOverlayConfigListeners.remove(listener);
    }

    public void removeAllAdOverlayConfigListeners() {
        adOverlayConfigListeners.clear();
    }

    public void removeAllTrackingConfigListeners() {
        trackingConfigListeners.clear();
    }

    public boolean removeTrackingConfigListener(TrackingConfigListener listener) {
        Objects.requireNonNull(listener, "TrackingConfigListener must not be null");
        return trackingConfigListeners.remove(listener);
    }

    // Passed to the metadata listener, which calls it for each tracking config found in the
    // stream, and forwards it to every registered tracking listener.
    public final void notifyTrackingConfigChanged(TrackingConfig config) {
        for (TrackingConfigListener listener : trackingConfigListeners) {
            listener.onTrackingConfigChanged(config);
        }
    }
}
