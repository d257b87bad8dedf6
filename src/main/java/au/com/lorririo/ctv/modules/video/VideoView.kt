package au.com.lorririo.ctv.modules.video

import android.net.Uri
import android.view.Choreographer
import android.view.SurfaceHolder
import android.view.View
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.RelativeLayout
import android.widget.TextView
import app.bridge.toWritableMap
import au.com.lorririo.ctv.R
import au.com.lorririo.ctv.modules.branelio.BraneLioModule
import com.brightcove.iab.ssai.TimedTextURL
import com.brightcove.iab.vast.Linear
import com.brightcove.iab.vmap.VMAP
import com.brightcove.player.captioning.BrightcoveCaptionFormat
import com.brightcove.player.display.ExoPlayerVideoDisplayComponent
import com.brightcove.player.event.Event
import com.brightcove.player.event.EventEmitter
import com.brightcove.player.event.EventListener
import com.brightcove.player.model.DeliveryType
import com.brightcove.player.model.Video
import com.brightcove.player.view.BrightcoveExoPlayerVideoView
import com.brightcove.player.view.BrightcoveSurfaceView
import com.brightcove.ssai.SSAIComponent
import com.brightcove.ssai.ad.AdPod
import com.brightcove.ssai.timeline.Timeline
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.facebook.react.uimanager.ThemedReactContext
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import ctv.mediasession.MediaSessionManager
import logging.Logger
import npaw.NpawParsedOptions
import npaw.NpawPlugin
import npawadapter.NpawAdapter
import npawlog.NpawLog

class VideoView : BrightcoveExoPlayerVideoView {
    /**
     * Prefix for this view's log lines.
     */
    val TAG = "CTV::VideoView"
    private var reactContext : ReactContext? = null
    /**
     * Index of the ad now playing within the current break; -1 means none. ad_enter increments it,
     * so the first ad of a break reports 0, and ad_break_exit sets it back to -1.
     */
    private var adIndex = -1
    /**
     * Set by did_seek. The next progress event is then treated as bad, which clears the flag and
     * drops the event, so the first progress event after every seek is never emitted.
     */
    private var hasSeeked: Boolean = false
    private var preferredBitRate: Int = 0
    /**
     * captionsEnabled is the display state asked for by the caller; captionsLoaded turns true once
     * a subtitle source has been added. Display changes reach the player only after loading, and
     * setCaptionsSource applies a request that came earlier.
     */
    private var captionsEnabled = false
    private var captionsLoaded = false
    /**
     * Resume point in whole content seconds; -1.0 means none. A positive value is consumed once,
     * either at did_advance when the preroll is skipped or at ad_break_exit after the preroll
     * plays.
     */
    var storedSeekToTime : Double = -1.0
    private var ssaiComponent: SSAIComponent? = null
    private var isPaused = false
    private var videoTimeline: Timeline? = null
    /**
     * Target of the last seek in milliseconds. Progress below it is dropped, and the first
     * progress event at or past it clears it.
     */
    private var seekPosition: Int? = null
    private var npawAdapter: NpawAdapter? = null
    private var npawPlugin: NpawPlugin? = null
    /**
     * Filled by the npawOptions setter and read whenever a plugin is created, whether by that
     * setter or by attachNPAW.
     */
    private var npawParsedOptions: NpawParsedOptions = NpawParsedOptions()

    var source: Source? = null

    var deliveryType : String? = null

    var policyKey : String? = null

    /**
     * tryLoad does nothing while this is null. False makes a resume skip the preroll even when the
     * timeline has one.
     */
    var prerollOnResumeEnabled : Boolean? = null

    /**
     * Only an explicit false stops attachNPAW; null counts as enabled.
     */
    var npawEnabled: Boolean? = false

    /**
     * A null map is ignored and the earlier options stay. Each missing sub-map sets its fields to
     * null, except customDimensions, whose fields keep their earlier values. A plugin is created
     * here only when none exists yet.
     */
    var npawOptions: ReadableMap? = null
        set(options) {
            if (options == null) return
            Logger.info("[NPAW] Options updated")

            val suiteOptions = options.getMap("suiteOptions")
            npawParsedOptions.accountCode = suiteOptions?.getString("accountCode")

            val metadata = options.getMap("contentMetadata")
            npawParsedOptions.title = metadata?.getString("title")
            npawParsedOptions.saga = metadata?.getString("saga")
            npawParsedOptions.tvShow = metadata?.getString("tvShow")
            npawParsedOptions.season = metadata?.getString("season")
            npawParsedOptions.episodeTitle = metadata?.getString("episodeTitle")
            npawParsedOptions.channel = metadata?.getString("channel")
            npawParsedOptions.id = metadata?.getString("id")
            npawParsedOptions.genre = metadata?.getString("genre")
            npawParsedOptions.drm = metadata?.getString("drm")
            // Only the exact string "true" gives true; a missing value or missing metadata gives
            // false.
            npawParsedOptions.isLive = metadata?.getString("isLive") == "true"
            npawParsedOptions.cdn = metadata?.getString("cdn")

            val custom = options.getMap("customDimensions")
            custom?.let {
                npawParsedOptions.oztamId = it.getString("oztamId")
                npawParsedOptions.startOver = it.getString("startOver")
                npawParsedOptions.monetised = it.getString("monetised")
                npawParsedOptions.usr1 = it.getString("usr1")
                npawParsedOptions.vendorVersion = it.getString("vendorVersion")
            }

            val user = options.getMap("userMetadata")
            npawParsedOptions.userId = user?.getString("id")
            npawParsedOptions.userType = user?.getString("type")

            val other = options.getMap("other")
            val app = other?.getMap("app")
            npawParsedOptions.appName = app?.getString("name")
            npawParsedOptions.appReleaseVersion = app?.getString("releaseVersion")

            if (npawPlugin == null) {
                val plugin = NpawPlugin(npawParsedOptions, reactContext)
                plugin.setActivity(reactContext?.currentActivity)
                npawPlugin = plugin
                Logger.info("[NPAW] Starting NPAW plugin with accountCode: ${plugin.accountCode}")
            }
            field = options
        }

    /**
     * Values 1 to 6 map from verbose to silent. Any other number is stored without changing the
     * NpawLog level, and null is ignored. The initial 4 is stored directly, so the setter does not
     * run for it.
     */
    var npawLogLevel: Int? = 4
        set(value) {
            if (value == null) return
            Logger.info("[NPAW] Log level changed to $value")
            when (value) {
                1 -> NpawLog.setLogLevel(NpawLog.LogLevel.VERBOSE)
                2 -> NpawLog.setLogLevel(NpawLog.LogLevel.DEBUG)
                3 -> NpawLog.setLogLevel(NpawLog.LogLevel.NOTICE)
                4 -> NpawLog.setLogLevel(NpawLog.LogLevel.WARNING)
                5 -> NpawLog.setLogLevel(NpawLog.LogLevel.ERROR)
                6 -> NpawLog.setLogLevel(NpawLog.LogLevel.SILENT)
            }
            field = value
        }

    /**
     * Read fresh on each access. It is null when the display is not an
     * ExoPlayerVideoDisplayComponent or has no player yet.
     */
    private val exoPlayer: ExoPlayer?
        get() {return (videoDisplay as? ExoPlayerVideoDisplayComponent)?.exoPlayer}

    /**
     * True from ad_break_enter to ad_break_exit. Progress events are dropped during that time.
     */
    var isAdPlaying: Boolean = false
        private set

    /**
     * The first timed-text URL from the VMAP extensions of the latest did_advance.
     */
    var captions: TimedTextURL? = null

    /**
     * Seeks with ads disabled so the SSAI timeline can jump past ad breaks to the resume point;
     * did_seek turns ads back on. toInt truncates, so 95.7 seeks to 95 s. The value is then reset
     * to -1.0, so the seek happens only once.
     */
    private fun seekToLastWatchedPosition() {
        Logger.debug("$TAG seeking video to last watched position $storedSeekToTime")
        setPlayWhenReady(true)
        seek(storedSeekToTime.toInt(), true)
        storedSeekToTime = -1.0
    }


    // Hides the Brightcove ad labels and their container
    private fun hideBrightcoveAdOverlay() {
        val brightcoveAdControls: RelativeLayout?
        val brightcoveAdCompanionImage: TextView? = findViewById(R.id.ad_companion_image)
        val brightcoveAdPage: TextView? = findViewById(R.id.ad_page)
        val brightcoveLearnMore: TextView? = findViewById(R.id.learn_more)

        // The container is taken to be the companion image's parent. When the image is not found,
        // the container stays null and is left as it is.
        brightcoveAdControls = brightcoveAdCompanionImage?.parent as RelativeLayout?
        brightcoveAdCompanionImage?.visibility = View.INVISIBLE
        brightcoveAdPage?.visibility = View.INVISIBLE
        brightcoveLearnMore?.visibility = View.INVISIBLE
        brightcoveAdControls?.visibility = View.INVISIBLE
    }

    /**
     * Counts how many times an event type has been handled; fulfilled becomes true when the count
     * equals limit. did_set_source sets the counts back to 0.
     */
    private class EventThrottle constructor(val limit: Int) {
        var transactions = 0
        val fulfilled: Boolean
            get() {
                return transactions == limit
            }
    }

    /**
     * Each call builds a new listener with its own ad state, throttles and flags. The constructor
     * registers exactly one of them.
     */
    private fun eventHandler(): EventListener = object : EventListener {
        // The ad_enter event of the ad now playing. Its properties are reused, with an adjusted
        // playhead, as the payload of each ad_progress event; ad_exit sets it back to null.
        var adEvent: Event? = null
        // Sum of durationAsPosition of the ads already finished in the current break. It is
        // subtracted from the progress bar position so each ad reports its own progress: after a
        // first ad of 15000, a playhead of 18000 is reported as 3000.
        var adSlotElapsedTime = 0

        val throttles = mapOf<VideoEvent, EventThrottle>(
            VideoEvent.did_advance to EventThrottle(1)
        )

        // Writes into the video's own property map, filling "name" and "id" from source only when
        // the key is absent and the source value is not empty.
        fun addNameAndId(map: MutableMap<String, Any?>) {
            if (!map.contains("name") && !source?.name.isNullOrEmpty())
                map["name"] = source?.name

            if (!map.contains("id") && !source?.brightcoveId.isNullOrEmpty())
                map["id"] = source?.brightcoveId
        }

        // didForceStop makes the stop for a detached view happen once for this listener.
        // did_set_source is true from did_set_source until a stop_request.
        var didForceStop = false;
        var did_set_source = false;

        override fun processEvent(event: Event) {
            // Progress events are left out of the debug log.
            if (event.type != "progress")
                Logger.debug("VideoView event = " + event.type)

            // Stop non-live playback once the view is no longer attached
            if (source?.isLive != true && !isAttachedToWindow && did_set_source) {
                // Once the view is detached after a source was set, every later event returns
                // here, so for non-live sources nothing more reaches JS or the player logic.
                if (!didForceStop) {
                    didForceStop = true;
                    Logger.debug("$TAG didForceStop->stop (source is set  = ${source != null} did_set_source=$did_set_source)")
                    stop();
                }
                return;
            }

            // Tags the incoming video's properties with name and id before it becomes current.
            if (event.type == "willChangeVideo") {
                if (event.properties.containsKey("nextVideo")) {
                    val video = event.properties["nextVideo"]
                    if (video != null) {
                        val variantMap = (video as Video).properties
                        addNameAndId(variantMap)
                    }
                }
            }

            // The current video is tagged on every event too, so its properties carry name and id
            // whichever event arrives first.
            val currentVideo = videoDisplay?.currentVideo
            if (currentVideo != null) {
                val variantMap = currentVideo.properties
                if (variantMap != null) {
                    addNameAndId(variantMap)
                }
            }

            // When init gives null, the event is not translated and only the check at the end of
            // this method applies.
            val vEvent = VideoEvent.init(event.type)
            vEvent?.let {
                val throttle = throttles[vEvent]

                // A throttled event returns from processEvent once its limit is reached, so
                // nothing after this runs for it. With a limit of 1, did_advance is handled and
                // emitted only once for each source; did_set_source starts the count again.
                if (throttle != null) {
                    if (throttle.fulfilled) return
                    throttle.transactions++
                }

                when(vEvent) {
                    VideoEvent.did_advance -> {
                        // Captions come from the first timed-text URL, if any. Example of the
                        // preroll choice: storedSeekToTime 300, prerollOnResumeEnabled true and a
                        // preroll present means playback starts at the beginning, and
                        // ad_break_exit later seeks to 300.
                        val extensions = (event.properties["vmapResponse"] as VMAP).extensions
                        val timedTextURLs = extensions?.timedTextURLList ?: ArrayList<TimedTextURL>()

                        if (timedTextURLs.isNotEmpty()) {
                            captions = timedTextURLs[0]
                            setCaptionsSource()
                        }
                        if (shouldSkipPreroll(event)) {
                            Logger.debug("$TAG skipping preroll")
                            seekToLastWatchedPosition()
                        } else {
                            Logger.debug("$TAG starting video at beginning")
                            setPlayWhenReady(true)
                        }
                    }
                    VideoEvent.progress -> {
                        // Clears the surface's background at the first progress event that finds
                        // one.
                        val videoView = videoDisplay.renderView as? BrightcoveSurfaceView
                        // Clear the surface background once playback progresses
                        if (videoView?.background != null) {
                            videoView.background = null
                        }
                    }
                    VideoEvent.ad_break_enter -> {
                        Logger.debug("$TAG ad_break_enter")
                        isAdPlaying = true
                        // Each ad break counts its elapsed ad time from zero.
                        adSlotElapsedTime = 0
                    }
                    VideoEvent.ad_enter -> {
                        hideBrightcoveAdOverlay()
                        // adIndex is incremented before the emit below, so the payload holds this
                        // ad's index.
                        adIndex++
                        adEvent = event
                    }
                    VideoEvent.ad_exit -> {
                        val currentLinearData: Linear? = event.properties["vastLinear"] as? Linear
                        adEvent = null
                        // A missing Linear adds 0, so later ads in the break report progress
                        // relative to a shorter offset.
                        adSlotElapsedTime += currentLinearData?.durationAsPosition ?: 0
                    }
                    VideoEvent.ad_break_exit -> {
                        isAdPlaying = false
                        adIndex = -1
                        // Only a positive resume point triggers a seek. Other values, such as 0,
                        // are reset to -1.0 when the payload is built below.
                        if (storedSeekToTime > 0) {
                            seekToLastWatchedPosition()
                        }
                    }

                    VideoEvent.set_source -> {
                        // Pass the license URL on as the current video's defaultUrl
                        val licenseUrl = source?.licenseUrl
                        if (licenseUrl != null) {
                            // Has no effect when the source has no license URL or there is no
                            // current video.
                            val currentVideo = this@VideoView.currentVideo
                            if (currentVideo != null) {
                                val properties = currentVideo.properties
                                properties["defaultUrl"] = licenseUrl
                            }
                        }
                    }

                    VideoEvent.did_set_source -> {
                        // Resets the throttles so did_advance is handled once for each new source.
                        // Any existing plugin is torn down before the new adapter is attached;
                        // then playback starts and the media session is tried.
                        did_set_source = true;
                        throttles.values.forEach { it.transactions = 0 }
                        if(npawPlugin != null){
                            stopNPAWTracking()
                        }
                        attachNPAW();
                        play();
                        tryStartMediaSession()
                    }

                    VideoEvent.end -> {
                        if(npawPlugin != null){
                            stopNPAWTracking()
                        }
                    }

                    VideoEvent.stop_request -> {
                        // Returns from processEvent, so a stop_request that arrives while no
                        // source is set is not emitted to JS.
                        if(!did_set_source) return;
                        if(npawPlugin != null){
                            stopNPAWTracking()
                        }
                        did_set_source = false;
                    }

                    VideoEvent.did_seek -> {
                        hasSeeked = true

                        // Ads stay disabled after an ad-free seek only until the seek completes;
                        // playback then resumes unless the user paused.
                        if(playbackController.isAdsDisabled){
                            playbackController.isAdsDisabled = false;
                            playIfNotPaused()
                        }
                    }
                    VideoEvent.pause -> {
                        // A repeated pause returns early, so only the first pause after a play is
                        // emitted; play clears the flag.
                        if(isPaused) return
                        isPaused = true
                    }
                    else -> { }
                }

                // Chooses the properties sent with the event. The progress branch can return early
                // and emit nothing.
                val propsToEmit = when(vEvent) {
                    VideoEvent.did_advance    -> {
                        // The stored timeline later maps player positions to content positions for
                        // progress events.
                        val timeline = event.properties["vmapTimeline"] as Timeline
                        this@VideoView.videoTimeline = timeline
                        buildAdTimelineMap(timeline)
                    }
                    VideoEvent.progress -> {
                        val playerPosition = currentPosition
                        // The player position includes ad time, and the timeline maps it to a
                        // content-only position. Without a timeline the raw position is used.
                        val contentPlayheadPosition = videoTimeline?.getContentPlayheadPosition(playerPosition.toLong())?.toInt() ?: playerPosition

                        // A dropped event resets hasSeeked, so only one event is lost to it.
                        if (isBadProgressEvent(contentPlayheadPosition, seekPosition)) {
                            if (hasSeeked) {
                                hasSeeked = false
                            }

                            return
                        }

                        // The seek target is cleared once progress has caught up with it, so later
                        // progress is no longer compared against it.
                        if (seekPosition != null) {
                            seekPosition = null
                        }

                        // Whole seconds, truncated: 95999 ms is reported as 95.
                        mapOf(
                                "progress" to toSeconds(contentPlayheadPosition)
                        ).toWritableMap()
                    }
                    VideoEvent.ad_enter -> {
                        val currentLinearData: Linear? = event.properties["vastLinear"] as? Linear
                        // duration is null when the event carries no Linear, and is then sent as
                        // null.
                        val duration = currentLinearData?.durationUs?.div(1000000)
                        Logger.debug("$TAG ad_enter adIndex=$adIndex, duration=$duration")
                        (
                                mapOf(
                                        "adIndex" to adIndex,
                                        "duration" to duration?.toInt(),
                                        "adId" to event.properties["adId"]
                                )
                        ).toWritableMap()
                    }
                    VideoEvent.ad_break_exit -> {
                        // Clears any resume point that was left unused, such as 0 or a negative
                        // value other than -1.
                        if (storedSeekToTime != -1.0)
                            storedSeekToTime = -1.0

                        Logger.debug("$TAG ad_break_exit adIndex=$adIndex")
                        processAdBreakExit(event)
                    }
                    VideoEvent.ad_progress -> {
                        // A missing playhead counts as 0, and the ad time already elapsed in this
                        // break is subtracted from it.
                        val progressBarPlayheadPosition = event.properties["progressBarPlayheadPosition"] as? Int ?: 0
                        adEvent?.properties?.put("progressBarPlayheadPosition", progressBarPlayheadPosition - adSlotElapsedTime)
                        vEvent.properties(adEvent!!)
                    }
                    VideoEvent.error -> {
                        Logger.debug("$TAG Video Event Error: $event.properties")
                        vEvent.properties(event)
                    }
                    else -> {   vEvent.properties(event)    }
                }

                // propsToEmit must be a ReadableMap or null, because emitEventWithData casts it.
                emitEventWithData(vEvent, propsToEmit)
            }

            // BraneLio interactive-ad data goes to JS with the event's whole property map, apart
            // from the VideoEvent path above.
            if (event.type === "BL_interactiveAdDataReady") {
                val props = mapOf( "type" to event.type ).toWritableMap()
                @Suppress("UNCHECKED_CAST")
                val data = (event.properties as Map<String, *>).toWritableMap()
                props.putMap("properties", data)
                onReceiveNativeEvent(props)
            }
        }

    }

    /**
     * The current activity of the React context is passed to the base view. The render view is
     * cast to a BrightcoveSurfaceView and made secure before initialization completes. The SSAI
     * component and BraneLio plugin are set up before the wildcard listener is registered on the
     * same emitter.
     */
    constructor(reactContext : ThemedReactContext) : super(reactContext.currentActivity) {
        this.reactContext = reactContext
        val surfaceView: BrightcoveSurfaceView = renderView as BrightcoveSurfaceView
        surfaceView.setSecure(true)
        this.finishInitialization()
        this.layoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        this.setMediaController(null as MediaController?)

        initListeners()

        ssaiComponent = SSAIComponent(reactContext, this)
        BraneLioModule.Companion.BrightcovePlugin(eventEmitter)
        // The wildcard listener sees every emitter event, including the BraneLio ones checked at
        // the end of processEvent.
        eventEmitter.on("*", this.eventHandler())
    }

    /**
     * Uses the options parsed by the last npawOptions update. Without an ExoPlayer no adapter is
     * created and the log shows the earlier adapter's version. A plugin released by
     * stopNPAWTracking is rebuilt here.
     */
    private fun attachNPAW() {
        if (npawEnabled == false) {
            Logger.warning("[NPAW] Plugin disabled, skipping adapter attachment.")
            return
        }

        val player = exoPlayer
        if (player != null) {
            npawAdapter = NpawAdapter(player)

            if (npawPlugin == null) {
                val plugin = NpawPlugin(npawParsedOptions, reactContext)
                plugin.setActivity(reactContext?.currentActivity)
                npawPlugin = plugin
                Logger.info("[NPAW] Starting NPAW plugin with accountCode: ${plugin.accountCode}")
            }

            npawPlugin!!.adapter = npawAdapter
        }

        Logger.info("[NPAW] Attaching to ExoPlayer: ${npawAdapter?.version}")
    }

    /**
     * Registered on the render view's holder only while the view is attached. Creating the surface
     * starts playback only when a media session could start; destroying it pauses content and ends
     * the session.
     */
    private val surfaceListener = object : SurfaceHolder.Callback {
        override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
            Logger.debug("$TAG surfaceCreated exoPLayer=$exoPlayer")
            if (tryStartMediaSession()) {
                play()
            }
        }

        override fun surfaceChanged(surfaceHolder: SurfaceHolder, format: Int, width: Int, height: Int) {
        }

        override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
            Logger.debug("$TAG surfaceDestroyed exoPLayer=$exoPlayer")
            pauseContent()
            tryStopMediaSession()
        }
    }

    /**
     * The callbacks are added on attach and removed on detach, so surface changes are heard only
     * while attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        surfaceListener.let {
            renderView?.holder?.addCallback(it)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        surfaceListener.let {
            renderView?.holder?.removeCallback(it)
        }
    }

    /**
     * Returns true only when both a source and an ExoPlayer exist. The audio attributes mark the
     * stream as movie media, and the true flag lets ExoPlayer handle audio focus.
     */
    fun tryStartMediaSession() : Boolean {
        Logger.debug("$TAG tryStartMediaSession source=$source  exoPlayer=$exoPlayer")
        if (source != null && exoPlayer != null) {
            val player = exoPlayer
            if (player != null) {
                 val audioAttributes = AudioAttributes.Builder()
                    .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                    .setUsage(C.USAGE_MEDIA)
                    .build()

                player.setAudioAttributes(audioAttributes, true)

                MediaSessionManager.startMediaSession(
                    player,
                    source?.metadata
                )
            }
            return true
        }

        return false
    }

    fun tryStopMediaSession() {
        Logger.debug("$TAG endMediaSession source=$source")
        // Ends the session only when a source is set.
        if (source != null) {
            MediaSessionManager.endMediaSession()
        }
    }

    /**
     * Maps without a "type" key are dropped, and so are maps sent before a React context exists.
     * Others reach JS as PLAYER_EVENT for this view's id.
     */
    fun onReceiveNativeEvent(params: WritableMap) {
        if (params.hasKey("type")) {
            val reactContext = reactContext
            if (reactContext != null) {
                val event = reactContext.getJSModule(RCTEventEmitter::class.java)
                if (event != null) {
                    event.receiveEvent(id, PLAYER_EVENT, params)
                }
            }
        }
    }

    private fun emitEventWithData(event: VideoEvent, eventData: Any?) {
        val eventDescription = event.description
        // Event kinds with a null or blank description are not sent to JS.
        if (eventDescription == null || eventDescription.isBlank()) return

        val props = mapOf("type" to event.description).toWritableMap();
        props.putMap("properties", eventData as ReadableMap?)
        onReceiveNativeEvent(props)
    }

    /**
     * Payload for did_advance: one entry for each ad pod, with its ad count and its absolute start
     * and end in whole seconds (a pod from 30000 to 60000 gives 30 and 60), plus hasPreroll.
     */
    private fun buildAdTimelineMap(timeline: Timeline): WritableMap {
        val adPods: MutableList<AdPod> = ArrayList()
        adPods.addAll(timeline.adPods)
        Logger.debug("$TAG ads Timeline")
        val adArray = Arguments.createArray();
        adPods.forEach {
            adArray.pushMap(
                (
                    mapOf(
                        "adCount" to it.adBreakList.size,
                        "absoluteStartTime" to toSeconds(it.absoluteStartPosition),
                        "absoluteEndTime" to toSeconds(it.absoluteEndPosition)
                    )
                ).toWritableMap()
            );
        }
        val props = Arguments.createMap();
        props.putArray("ads", adArray);
        props.putBoolean("hasPreroll", hasPreRoll(timeline))
        return props;
    }

    private fun processAdBreakExit(event: Event) : WritableMap {
        val pod = event.properties["adPod"] as? AdPod
        // When the event carries no ad pod, beginTime is left out and an empty map is sent.
        return if (pod == null) Arguments.createMap() else (
                mapOf(
                        "beginTime" to toSeconds(pod.relativeStartPosition)
                )
        ).toWritableMap()
    }

    /**
     * Stops playback.
     */
    fun close() {
        this.stop();
    }

    /**
     * Forces each child to exactly this view's measured size, placed at the top-left corner. The
     * frame callback runs it on every frame.
     */
    fun layoutChildren() {
        val count = childCount
        for (i in 0 until count) {
            val view = getChildAt(i)
            view.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
    }

    private fun getAdCountPerCuePoint(timeline: Timeline): Array<Int?> {
        val adPods = timeline.adPods
        val alength = adPods.size
        val result = arrayOfNulls<Int>(alength)
        for (i in 0 until alength) {
            result[i] = adPods[i].adBreakList.size
        }
        return result;
    }

    /**
     * The pause here does not set isPaused, so a later resume plays again unless the pause was
     * also recorded there.
     */
    fun onApplicationLifecyclePause() {
        Logger.debug("$TAG onApplicationLifecyclePause")
        pause();
    }

    fun onApplicationLifecycleResume() {
        playIfNotPaused();
    }


    fun pauseContent() {
        // The "pause" emitted here passes through the wildcard listener like any other event.
        this.setPlayWhenReady(false);
        this.eventEmitter.emit("pause");
    }


    fun play() {
        // isPaused is cleared first, so later resumes and completed seeks may play.
        isPaused = false;
        this.setPlayWhenReady(true);
        this.eventEmitter.emit("play");
    }

    fun playIfNotPaused() {
        if (!this.isPaused) {
            this.play()
        }
    }

    /**
     * value is in content seconds, and anything below 0 is ignored. For example, 120 becomes
     * 120000 ms, which the SSAI seek handling maps onto the timeline with its ads. The target is
     * kept in seekPosition so stale progress before it is dropped.
     */
    fun seek(value: Int, adsDisabled: Boolean) {
        if (value > -1) {
            playbackController?.let {
                val positionMsec: Int = value * 1000;
                // Ads stay disabled until did_seek re-enables them.
                it.isAdsDisabled = adsDisabled;
                seekPosition = positionMsec;
                this.seekTo(positionMsec);
            }
        }
    }

    //    captions
    fun setCaptionsDisplay(value: Boolean) {
        // The request is always stored, but it reaches the player only after loading, on the UI
        // thread. Each applied call sets the locale to "en" and starts the per-frame layout loop.
        captionsEnabled = value

        if (captionsLoaded) {
            UiThreadUtil.runOnUiThread {
                if (closedCaptioningController != null) {
                    isClosedCaptioningEnabled = value
                    subtitleLocale = "en"
                    setupFrameCallback()
                }
            }
        }
    }

    override fun setEventEmitter(eventEmitter: EventEmitter) {
        // After the base class takes the new emitter, the video still display's listeners for the
        // four still-image events are removed.
        super.setEventEmitter(eventEmitter)
        videoStillDisplay?.removeListener("setVideoStill")
        videoStillDisplay?.removeListener("didSetVideoStill")
        videoStillDisplay?.removeListener("didRemoveVideoStill")
        videoStillDisplay?.removeListener("removeVideoStill")
    }

    fun setCaptionsSource() {
        captions?.let {
            // Does nothing while captions is null. The track is added as WebVTT with the URL's
            // language code.
            val source = Uri.parse(it.url)

            addSubtitleSource(
                    source,
                    BrightcoveCaptionFormat.createCaptionFormat("text/vtt", it.languageCode)
            )
            captionsLoaded = true

            // Applies a display request made before the captions loaded.
            if (captionsEnabled) {
                setCaptionsDisplay(captionsEnabled)
            }
        }
    }

    // Keeps re-laying out the children on every frame while attached
    private fun setupFrameCallback() {
        Choreographer.getInstance().postFrameCallback(object : Choreographer.FrameCallback {
            override fun doFrame(frameTimeNanos: Long) {
                // The loop stops once the view is detached and is not restarted by reattaching.
                if (isAttachedToWindow) {
                    layoutChildren()
                    viewTreeObserver.dispatchOnGlobalLayout()
                    Choreographer.getInstance().postFrameCallback(this)
                }
            }
        })
    }

    fun setPlayWhenReady(value: Boolean) {
        // Posted to the UI thread; nothing happens when there is no ExoPlayer.
        UiThreadUtil.runOnUiThread {
            exoPlayer?.playWhenReady = value
        }
    }

    private fun shouldSkipPreroll(event: Event) : Boolean {
        // Skips only when a positive resume point exists and either the preroll setting is false
        // or the timeline has no preroll. Example: 300 with a setting of false skips; 0 never
        // skips.
        return storedSeekToTime > 0 && (prerollOnResumeEnabled == false || !hasPreRoll(event))
    }

    fun setupAnalytics(accountId: String, destination: String) {
        // tryLoad waits until this account is set.
        this.analytics.setAccount(accountId);
        analytics.destination = destination;
    }

    /**
     * Halt all playback.
     */
    fun stop() {
        Logger.debug("$TAG stop")
        // Order matters: tracking stops, the resume point is cleared, the SSAI component and its
        // companion containers are reset, and JS hears stop_request before playback is stopped and
        // cleared.
        if(npawPlugin != null) {
            stopNPAWTracking()
        }

        storedSeekToTime = -1.0

        val props = mapOf("type" to VideoEvent.stop_request.description).toWritableMap()
        props.putMap("properties", emptyMap<String, Any>().toWritableMap())
        ssaiComponent?.processVideo("")
        ssaiComponent?.clearCompanionContainers()
        onReceiveNativeEvent(props)
        stopPlayback()
        clear();
    }

    private fun stopNPAWTracking() {
        // The plugin is released and set to null, so the next attachNPAW or npawOptions update
        // builds a fresh one.
        Logger.info("[NPAW] Removing NPAW plugin")
        npawPlugin?.stopMonitoring()
        npawPlugin?.stopSession()
        npawPlugin?.release()
        npawPlugin = null
    }

    /**
     * Once the source, policy key, analytics account and preroll setting are all set, loads the source:
     * live sources directly, others through the SSAI component.
     */
    fun tryLoad() {
        // Each missing prerequisite makes the call return quietly, so callers can call it after
        // every property change and the load happens once the last one arrives.
        if (source == null || policyKey == null || this.analytics.account == null || prerollOnResumeEnabled == null) {
            return
        }

        // The player is cleared before a video is added, so a reload does not keep the old video.
        clear()

        source?.uri?.let {
            Logger.debug("$TAG tryLoad ($it)")
            if (source?.isLive == true) {
                // An UNKNOWN delivery type adds the video without a type; any other type is passed
                // along.
                val deliveryTypeByName = DeliveryType.getDeliveryTypeByName(deliveryType)

                when (deliveryTypeByName) {
                    DeliveryType.UNKNOWN -> {
                        this.add(Video.createVideo(it))
                    }
                    else -> {
                        this.add(Video.createVideo(it, deliveryTypeByName))
                    }
                }

            } else {
                // Non-live sources go through the SSAI component, which later produces the VMAP
                // events handled in did_advance.
                ssaiComponent?.processVideo(it)
            }
        }
    }

    private fun isBadProgressEvent(position: Int, seekPosition: Int?) : Boolean {
        // Progress is dropped while an ad plays, on the first event after a seek, and while it is
        // still behind the seek target.
        return isAdPlaying || hasSeeked || !isProgressInSyncWithSeek(position, seekPosition)
    }

    private fun hasPreRoll(event: Event) : Boolean{
        // The cast assumes every event passed here carries a vmapTimeline.
        val timeline = event.properties["vmapTimeline"] as Timeline
        return hasPreRoll(timeline)
    }

    private fun hasPreRoll(timeline: Timeline) : Boolean {
        // A preroll exists only when the pod at position 0 exists and has at least one ad break; a
        // missing pod gives false.
        val prerollPod = timeline.getAdPodAt(0)
        return prerollPod?.adBreakList?.isNotEmpty() ?: false
    }

    private fun isProgressInSyncWithSeek(position: Int, seekPosition: Int?) : Boolean {
        if (seekPosition == null) return true
        // Example: after a seek to 120000, a position of 119500 is stale and dropped, while 120000
        // passes.
        if (position < seekPosition) return false
        return true
    }

    /**
     * Both overloads truncate toward zero: 1999 ms gives 1.
     */
    private fun toSeconds(millis: Int) = millis / 1000

    private fun toSeconds(millis: Long) = (millis / 1000).toInt()

    companion object {
        // Event name used for every map sent to JS.
        const val PLAYER_EVENT = "playerEvent";
    }
}
