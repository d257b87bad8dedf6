/*
 * Connects SSAI ad events to the player UI. The constructor builds a progress handler from the
 * view's emitter and the timeline manager, and an overlay handler from the view and the manager's
 * timeline. Ad-pod start and end callbacks and overlay config changes all go to the overlay
 * handler. addAdMarkers emits a "setMarkers" event listing the ad break times. removeListeners
 * tears down this component and both handlers together.
 */
package com.brightcove.ssai.ui;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.ad.AdPodListener;
import com.brightcove.ssai.timeline.TimelineManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages the UI elements added by ssai including ad markers and ad overlays during ad playback.
 */
@Emits(events = {"setMarkers"})
public class UIManager extends AbstractComponent implements AdPodListener,
        AdOverlayConfigListener {

    private final ProgressUIHandler mProgressUIHandler;
    private final AdOverlayHandler mAdOverlayHandler;

    public UIManager(BaseVideoView videoView, TimelineManager timelineManager) {
        super(videoView.getEventEmitter());
        mProgressUIHandler = new ProgressUIHandler(videoView.getEventEmitter(), timelineManager);
        mAdOverlayHandler = new AdOverlayHandler(videoView, timelineManager.getTimeline());
    }

    public void addAdMarkers(List<Long> adBreaks) {
        List<Integer> adTimesMS = new ArrayList<>();
        for (long adBreak : adBreaks) {
            // Each value is narrowed to int, so 30000L becomes 30000; values above
            // Integer.MAX_VALUE wrap.
            adTimesMS.add((int) adBreak);
        }

        Map<String, Object> properties = new HashMap<>();
        properties.put("markerList", adTimesMS);

        eventEmitter.emit("setMarkers", properties);
    }

    @Override
    public void onAdOverlayConfigChanged(AdOverlayConfig adOverlayConfig) {
        mAdOverlayHandler.onAdOverlayConfigChanged(adOverlayConfig);
    }

    @Override
    public void onAdPodEnded(AdPod adPod) {
        mAdOverlayHandler.onAdPodEnded(adPod);
    }

    @Override
    public void onAdPodStarted(AdPod adPod) {
        mAdOverlayHandler.onAdPodStarted(adPod);
    }

    @Override
    public void removeListeners() {
        // The component's own listeners are removed first, then those of each handler, so a single
        // call detaches everything.
        super.removeListeners();
        mProgressUIHandler.removeListeners();
        mAdOverlayHandler.removeListeners();
    }
}
