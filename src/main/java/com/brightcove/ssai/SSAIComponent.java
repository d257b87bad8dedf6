/*
 * Turns a Video, a content URI or a VMAP document into server-side ad playback on a BaseVideoView.
 * Each processVideo call first resets, which clears the ticker's observers, tears down the
 * per-video helpers and re-registers the ticker event observer. It then refreshes an expired video
 * through Catalog, starts a LiveVideoOrchestrator for live video, or asks SSAIVideoProcessor for
 * ad data. Every path reports back through ssaiProxyCallback. On success that callback builds the
 * timeline manager, UI, emitters, trackers and seek manager, wires them to one another and to the
 * ticker, adds the video to the view and emits adDataReady. Failures become error events.
 */
package com.brightcove.ssai;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ViewGroup;

import com.brightcove.player.controller.SourceSelector;
import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.metadata.TextInformationFrameListener;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Video;
import com.brightcove.player.network.HttpRequestConfig;
import com.brightcove.player.network.HttpService;
import com.brightcove.player.util.VideoUtil;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.ssai.controller.SSAISourceSelector;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.data.source.SSAICallback;
import com.brightcove.ssai.live.LiveVideoOrchestrator;
import com.brightcove.ssai.seek.SeekManager;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.TimelineManager;
import com.brightcove.ssai.timeline.ticker.Ticker;
import com.brightcove.ssai.timeline.ticker.TickerFactory;
import com.brightcove.ssai.tracking.RemoteTrackerDatasource;
import com.brightcove.ssai.tracking.timed.TimedTracker;
import com.brightcove.ssai.tracking.timed.Triggers;
import com.brightcove.ssai.tracking.ui.UiTimedTracker;
import com.brightcove.ssai.ui.AdOverlayConfig;
import com.brightcove.ssai.ui.CompanionAdHandler;
import com.brightcove.ssai.ui.UIManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The main entry point to the <em>SSAI</em> plugin. The <em>SSAI</em> plugin adds Server Side Ad
 * Insertion (SSAI) functionality to a <em>BaseVideoView</em> object.
 */
@ListensFor(events = {
        "didSetSource",
        "didSelectSource"
})
@Emits(events = {
        "adDataReady",
        "error"
})
public class SSAIComponent extends AbstractComponent {

    private static final String TAG = "SSAIComponent";

    private BaseVideoView mBaseVideoView;
    private TimelineManager mTimelineManager;
    private StartEndAdBreakEmitter mStartEndAdBreakEmitter;
    private StartEndAdEmitter mStartEndAdEmitter;
    private StartEndLinearEmitter mStartEndLinearEmitter;
    private UiTimedTracker mUiTimedTracker;

    private TickerEventHandler mTickerEventHandler;
    private EventHandler mEventHandler;
    private UIManager mUIManager;
    // Created once per component and kept across videos; its observers are cleared by
    // removeListeners and the ticker event observer is put back by init.
    private Ticker mTicker;
    private SeekManager mSeekManager;
    private LiveVideoOrchestrator mLiveVideoOrchestrator;
    private SSAISourceSelector mSSAISourceSelector;
    private CompanionAdHandler mCompanionAdHandler;
    private SSAIVideoProcessor mSSAIVideoProcessor;

    // Each success builds a fresh set of per-video helpers into the fields above, and
    // removeListeners later releases and nulls them.
    private SSAICallback<Pair<SSAIWrapper, Timeline>> ssaiProxyCallback =
            new SSAICallback<Pair<SSAIWrapper, Timeline>>() {
                @Override
                public void onSuccess(Pair<SSAIWrapper, Timeline> response) {

                    SSAIWrapper ssaiWrapper = response.first;
                    Timeline timeline = response.second;
                    // Decides below whether the SSAI source selector is installed for the next
                    // source selection.
                    boolean isDynamicTimeline =
                            ssaiWrapper.getTimelineType() == Timeline.Type.DYNAMIC;

                    mTimelineManager = new TimelineManager(mBaseVideoView, timeline);
                    mUIManager = new UIManager(mBaseVideoView, mTimelineManager);
                    mEventHandler = new EventHandler(eventEmitter, mTimelineManager);

                    mStartEndAdBreakEmitter =
                            StartEndAdBreakEmitter.create(mBaseVideoView.getEventEmitter(), timeline);

                    mStartEndAdEmitter = StartEndAdEmitter.create(mBaseVideoView.getEventEmitter(), timeline);

                    mStartEndLinearEmitter =
                            StartEndLinearEmitter.create(mBaseVideoView.getEventEmitter(), timeline);

                    TimedTracker timedTracker = TimedTracker.create(timeline,
                            RemoteTrackerDatasource.create(new HttpService()),
                            Triggers.create(mBaseVideoView.getEventEmitter())
                    );

                    mUiTimedTracker = UiTimedTracker.create(getEventEmitter(), timedTracker);

                    // Observers go in nested order: start of break, ad and linear, then the timed
                    // tracker, then the ends of linear, ad and break. If the ticker notifies in
                    // registration order, starts fire outer to inner and ends inner to outer.
                    mTicker.registerObserver(mStartEndAdBreakEmitter.getStartAdBreakTickerObserver());
                    mTicker.registerObserver(mStartEndAdEmitter.getStartAdTickerObserver());
                    mTicker.registerObserver(mStartEndLinearEmitter.getStartLinearTickerObserver());
                    mTicker.registerObserver(mUiTimedTracker.getTimedTracker());
                    mTicker.registerObserver(mStartEndLinearEmitter.getEndLinearTickerObserver());
                    mTicker.registerObserver(mStartEndAdEmitter.getEndAdTickerObserver());
                    mTicker.registerObserver(mStartEndAdBreakEmitter.getEndAdBreakTickerObserver());

                    // A live orchestrator pushes overlay and tracking config changes over time;
                    // without one, a fixed overlay config is applied once, with all three
                    // remaining-count displays enabled.
                    if (mLiveVideoOrchestrator != null) {
                        mLiveVideoOrchestrator.addAdOverlayConfigListener(mUIManager);
                        mLiveVideoOrchestrator.addTrackingConfigListener(timedTracker);

                    } else {
                        mUIManager.onAdOverlayConfigChanged(new AdOverlayConfig.Builder()
                                .setRemainingAdBreakDurationEnabled(true)
                                .setNumberOfRemainingAdsEnabled(true)
                                .setRemainingAdDurationEnabled(true)
                                .build());
                    }


                    // Seek events on the view are checked against the timeline and passed to the
                    // timeline manager's seek listener.
                    mSeekManager = new SeekManager(mBaseVideoView.getEventEmitter(), timeline);
                    mSeekManager.addSeekListener(mTimelineManager.getSeekListener());
                    // The timeline manager reports pod starts and ends to the UI and to the event
                    // handler, while the event handler feeds play, pause and complete positions
                    // back to the timeline manager.
                    mTimelineManager.addAdPodListener(mUIManager);
                    mTimelineManager.addAdPodListener(mEventHandler);
                    mEventHandler.addPlaybackListener(mTimelineManager);

                    // For non-dynamic timelines the SSAI source selector is used for the next
                    // source selection, and the previous selector is restored once the
                    // didSelectSource event fires.
                    if (!isDynamicTimeline) {
                        // The current selector must be captured here, before the swap below, so
                        // the once-listener puts back the one that was active before this video.
                        final SourceSelector sourceSelector = mBaseVideoView.getSourceController()
                                .getSourceSelector();
                        addOnceListener("didSelectSource", event ->
                                mBaseVideoView.getSourceController()
                                        .setSourceSelector(sourceSelector));
                    }

                    // The timeline manager is registered after all the emitters and the tracker.
                    mTicker.registerObserver(mTimelineManager);

                    if (!isDynamicTimeline) {
                        mBaseVideoView.getSourceController()
                                .setSourceSelector(mSSAISourceSelector);
                    }

                    // The video is added only after the selector swap, so its source selection
                    // goes through the SSAI selector on non-dynamic timelines.
                    mBaseVideoView.add(ssaiWrapper.getVideo());

                    mUIManager.addAdMarkers(timeline.getAdMarkerPositions());

                    Map<String, Object> eventProperties = new HashMap<>();
                    eventProperties.put("vmapResponse", ssaiWrapper.getVMAP());
                    eventProperties.put("vmapTimeline", timeline);
                    // Listeners receive both the raw VMAP response and the parsed timeline.
                    eventEmitter.emit("adDataReady", eventProperties);
                }

                @Override
                public void onError(Throwable e) {
                    // The message is prefixed with "Error processing video", and the throwable
                    // travels in the error property.
                    Map<String, Object> eventProperties = new HashMap<>();
                    eventProperties.put("errorMessage",
                            "Error processing video " + e.getMessage());
                    eventProperties.put("error", e);
                    eventEmitter.emit("error", eventProperties);
                }
            };

    // Fetches the video again from Catalog, by id if present and otherwise by reference id, and
    // re-enters processVideo with the refreshed sources. The VideoListener mutates the original
    // Video object rather than replacing it.
    private void attemptToRefreshVideo(Video videoToRefresh) {

        VideoListener videoListener = new VideoListener() {
            @Override
            public void onVideo(Video video) {
                // Stamped with the current time; processVideo, called below, runs its manifest TTL
                // check on this same video again.
                videoToRefresh.getProperties().put("manifestTimestamp",
                        System.currentTimeMillis());

                // Clearing and then copying in place replaces the sources while the caller's Video
                // keeps its own properties.
                videoToRefresh.getSourceCollections().clear();
                videoToRefresh.getSourceCollections().putAll(video.getSourceCollections());

                // The preferred delivery type filter is applied again, since the fetched source
                // collections come unfiltered.
                if (videoToRefresh.getProperties().containsKey("preferredDeliveryType")) {
                    VideoUtil.filterSourcesOnDeliveryType(videoToRefresh,
                            (DeliveryType) videoToRefresh.getProperties().get(
                                    "preferredDeliveryType"));
                }

                SSAIComponent.this.processVideo(videoToRefresh);
            }
        };

        Catalog catalog = Catalog.getInstance();
        HttpRequestConfig httpRequestConfig = HttpRequestConfig.getInstance();

        // Without a Catalog there is no way to refresh, so an error is emitted; errorExtra is
        // added when the request config equals the empty config.
        if (catalog == null) {
            Map<String, Object> eventProperties = new HashMap<>();
            eventProperties.put("errorMessage",
                    "Catalog object is null. A non-null Catalog object is required.");

            if (httpRequestConfig.equals(HttpRequestConfig.empty())) {
                eventProperties.put("errorExtra",
                        "HttpRequestConfig object is empty.");
            }
            eventEmitter.emit("error", eventProperties);
            return;
        }

        // An id takes precedence over a reference id; a video with neither gets an error event and
        // no lookup.
        if (!TextUtils.isEmpty(videoToRefresh.getId())) {
            catalog.findVideoByID(
                    videoToRefresh.getId(),
                    httpRequestConfig,
                    videoListener);
        } else if (!TextUtils.isEmpty(videoToRefresh.getReferenceId())) {
            catalog.findVideoByReferenceID(
                    videoToRefresh.getReferenceId(),
                    httpRequestConfig,
                    videoListener);
        } else {
            Map<String, Object> eventProperties = new HashMap<>();
            eventProperties.put("errorMessage",
                    "Either a Video ID or Reference ID property is required.");
            eventEmitter.emit("error", eventProperties);
        }

    }

    // Shared by the live and URI paths to emit an error carrying both the message and the
    // throwable.
    private void emitErrorEvent(String message, Throwable throwable) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("errorMessage", message);
        properties.put("error", throwable);
        eventEmitter.emit("error", properties);
    }

    /**
     * Constructor
     * @param context the context
     * @param baseVideoView the base video view
     */
    public SSAIComponent(Context context, BaseVideoView baseVideoView) {
        // The component shares the view's event emitter, so its listeners and emitted events live
        // on the player's bus.
        super(baseVideoView.getEventEmitter(), SSAIComponent.class);

        mBaseVideoView = baseVideoView;
        mTicker = TickerFactory.createTicker(baseVideoView);
        mTickerEventHandler = new TickerEventHandler(this.eventEmitter, mTicker);

        mSSAISourceSelector = new SSAISourceSelector();
        mSSAIVideoProcessor = new SSAIVideoProcessor();
        mCompanionAdHandler = new CompanionAdHandler(context, eventEmitter);

        init();
    }

    // Must run after every mTicker.reset, because that reset also drops the ticker event observer.
    private void init() {
        mTicker.registerObserver(mTickerEventHandler.getTickerEventObserver());
    }

    // Disables text information frames, tears down all per-video state, then restores the base
    // ticker observer, so every new video starts clean.
    private void reset() {
        mBaseVideoView.getVideoDisplay().setTextInformationFrameListener(TextInformationFrameListener.DISABLED);
        removeListeners();
        init();
    }

    /**
     * Process a video for SSAI using a Video as input
     *
     * @param video where needed information is stored
     */
    public void processVideo(Video video) {
        // A null video throws before reset, so the current playback state is left as it was.
        Objects.requireNonNull(video);
        reset();

        // An expired manifest is refreshed first; the refresh calls processVideo again, which
        // resets once more before continuing.
        if (!VideoUtil.isManifestTtlValid(video)) {
            attemptToRefreshVideo(video);
        } else {
            if (SSAILiveDetector.isLive(video)) {
                // A failure while building the orchestrator becomes an error event, and
                // mLiveVideoOrchestrator stays null because reset has already cleared it.
                try {
                    mLiveVideoOrchestrator = new LiveVideoOrchestrator(
                            mBaseVideoView, video, ssaiProxyCallback);

                } catch (Exception e) {
                    emitErrorEvent(e.getMessage(), e);
                }
            } else {
                // On-demand video passes the SSAI source selector to the processor together with
                // the callback.
                mSSAIVideoProcessor.requestAdData(video, mSSAISourceSelector, ssaiProxyCallback);
            }
        }
    }

    /**
     * Process a video for SSAI using and URI string as input
     *
     * @param uri where content is located
     */
    public void processVideo(String uri) {
        // A string that parses as a URI is treated as a content location, and its ad data is
        // requested from it. A string such as one containing angle brackets makes URI.create throw
        // IllegalArgumentException.
        try {
            reset();
            URI _uri = URI.create(uri);

            if (_uri != null) {
                mSSAIVideoProcessor.requestAdData(new URI(uri), ssaiProxyCallback);
            } else {
                processVideo(uri, null);
            }
        } catch (URISyntaxException e) {
            emitErrorEvent(e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            // A string that URI.create rejects is passed on as a VMAP document with no license
            // URL. That path calls reset() again.
            processVideo(uri, null);
        }
    }

    /**
     * Process a video for SSAI using a VMAP document as input.
     *
     * @param vmapXml the VMAP document
     * @param licenseUri the DRM license URL, or null when the content needs none
     */
    public void processVideo(String vmapXml, String licenseUri) {
        // licenseUri may be null, as the URI path passes, and the result arrives through the same
        // callback as every other path.
        reset();
        mSSAIVideoProcessor.requestAdData(vmapXml, licenseUri, ssaiProxyCallback);
    }

    /**
     * Update ad tag url request parameters in a dynamic fashion
     *
     * @param targetValues to replace
     */
    public void updateAdTargetingValues(Map<String, String> targetValues) {
        // A null map throws at once; otherwise the values go to the processor used for later ad
        // data requests.
        Objects.requireNonNull(targetValues);
        mSSAIVideoProcessor.updateAdTargetingValues(targetValues);
    }

    /**
     * Remove all Companion Containers previously added through
     * {@link #addCompanionContainer(ViewGroup)}.
     */
    public void clearCompanionContainers() {
        mCompanionAdHandler.clearCompanionContainers();
    }

    /**
     * Add a companion ad container to be used when looking for companions to display.
     *
     * @param companionContainer The view group that contains the actual views that are to
     *                           be used as companion ad views.
     */
    public void addCompanionContainer(ViewGroup companionContainer) {
        mCompanionAdHandler.addCompanionContainer(companionContainer);
    }

    // The null checks let this run before any video has been processed, and twice in a row; each
    // helper is released and nulled so the next success callback builds new ones.
    @Override
    public void removeListeners() {
        // Clears the registered ticker observers.
        mTicker.reset();

        // Every helper below is torn down only if the last success callback created it.
        if (mUiTimedTracker != null) {
            mUiTimedTracker.removeListeners();
            mUiTimedTracker = null;
        }

        if (mStartEndLinearEmitter != null) {
            mStartEndLinearEmitter.removeListeners();
            mStartEndLinearEmitter = null;
        }

        if (mStartEndAdEmitter != null) {
            mStartEndAdEmitter.removeListeners();
            mStartEndAdEmitter = null;
        }

        if (mStartEndAdBreakEmitter != null) {
            mStartEndAdBreakEmitter.removeListeners();
            mStartEndAdBreakEmitter = null;
        }

        if (mTimelineManager != null) {
            mTimelineManager.reset();
            mTimelineManager = null;
        }

        if (mUIManager != null) {
            mUIManager.removeListeners();
            mUIManager = null;
        }

        if (mEventHandler != null) {
            mEventHandler.removeListeners();
            mEventHandler = null;
        }

        if (mSeekManager != null) {
            mSeekManager.removeListeners();
            mSeekManager = null;
        }

        // The orchestrator's config listeners are removed before its own event listeners, and the
        // field is nulled so the success callback's live check fails until a new live video
        // arrives.
        if (mLiveVideoOrchestrator != null) {
            mLiveVideoOrchestrator.removeAllAdOverlayConfigListeners();
            mLiveVideoOrchestrator.removeAllTrackingConfigListeners();
            mLiveVideoOrchestrator.removeListeners();
            mLiveVideoOrchestrator = null;
        }
    }
}
