/*
 * Drives the VideoContainer view through whole playback jobs: SSAI with ad pods, resume positions,
 * live and local sources, transport controls, the media session and NPAW monitoring. Each test
 * builds the view through the React host with props as JavaScript would set them. It then advances
 * the main looper in playback time while the SsaiServer answers VMAP and stream requests and
 * records tracking beacons in real time. Outcomes are read from the playerEvent events sent to
 * JavaScript, from the view's own properties and, for private state, through the field helper.
 */
package au.com.lorririo.ctv.modules.video

import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import au.com.lorririo.ctv.MainApplication
import au.com.lorririo.ctv.R
import au.com.lorririo.ctv.Start
import au.com.lorririo.ctv.field
import com.brightcove.player.model.DeliveryType
import npaw.NpawPlugin
import com.brightcove.ssai.SsaiServer
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import ctv.mediasession.MediaSessionManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import java.time.Duration

/** Each job runs through a VideoContainer view, with props set as JavaScript sets them. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class VideoJobsTest {
    /**
     * A new SsaiServer is created per test instance and closed after each test.
     */
    private val server = SsaiServer()
    private lateinit var host: ReactInstanceManager
    private lateinit var context: ReactApplicationContext
    private lateinit var controls: Controls

    @Before
    fun start() {
        VideoContainer.current = null // a view of an earlier test would hear the app's start
        val activity = Start.launch().get()
        host = (activity.application as MainApplication).reactNativeHost.reactInstanceManager
        context = Start.reactContext(activity)
        controls = context.getNativeModule(Controls::class.java)
    }

    @After
    fun close() = server.close()

    /**
     * Every view gets tag 7, including a second view created within the same test.
     */
    private fun view(vararg props: Pair<String, Any?>) =
        host.createView("VideoContainer", 7, JavaOnlyMap.from(mapOf(*props))) as VideoView

    /**
     * The defaults describe an SSAI VMAP source with preroll on resume and NPAW enabled. The
     * metadata feeds the media-session checks.
     */
    private fun ssaiProps(prerollOnResume: Boolean = true, vmap: String = "/vmap") = arrayOf(
        "accountId" to "account", "policyKey" to "key", "prerollOnResumeEnabled" to prerollOnResume, "npawEnabled" to true,
        "npawOptions" to mapOf("suiteOptions" to mapOf("accountCode" to "npaw-account")),
        "source" to mapOf("vmapUrl" to server.base + vmap, "name" to "Show",
            "metadata" to mapOf("title" to "Title", "description" to "About", "duration" to 60, "genre" to "Drama")))

    private fun events() = context.jsEvents.filter { it.name == "playerEvent" }.map { (it.data as ReadableMap).toHashMap() }
    private fun types() = events().map { it["type"] }
    private fun props(type: String) = events().filter { it["type"] == type }.map { it["properties"] as Map<*, *> }
    private fun progress() = props("progress").map { it["progress"] as Int }

    /** Runs the main looper in steps of playback time until the condition holds (network is real time). */
    private fun runUntil(stepMs: Long = 100, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out: ${types().filter { it != "progress" && it != "ad_progress" }}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            Thread.sleep(2)
        }
    }

    /**
     * Advances playback by whole seconds in one step. Unlike runUntil, it gives the network no
     * wall time to answer.
     */
    private fun play(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun ssaiVideoReportsAdsProgressAndBeacons() {
        val view = view(*ssaiProps())
        runUntil { "did_advance" in types() }
        assertTrue(types().indexOf("did_set_source") < types().indexOf("did_advance"))
        // Two pods of two ads each: a preroll at 0 to 10 s and a midroll at 30 to 40 s of the
        // stitched stream. That is 20 s of ads on top of 60 s of content, making 80 s.
        assertEquals(mapOf("hasPreroll" to true, "ads" to listOf(
            mapOf("adCount" to 2, "absoluteStartTime" to 0, "absoluteEndTime" to 10),
            mapOf("adCount" to 2, "absoluteStartTime" to 30, "absoluteEndTime" to 40))), props("did_advance")[0])
        assertEquals("en", view.captions?.languageCode)
        // The stitched stream lasts 80 s: a player reads that from the stream, this one from the video.
        view.currentVideo.properties["duration"] = 80000
        // The SSAI ad overlay is in the view, and the app keeps it hidden while each ad plays.
        val overlay = listOf(R.id.ad_companion_image, R.id.ad_page, R.id.learn_more).map { view.findViewById<TextView>(it)!! }
        // Each ad lasts 5 s. At 3 s the stream is inside the first ad, with 2 ads left, and at 6 s
        // it is inside the second, with 1 left.
        for (adsLeft in listOf(2, 1)) {
            play(3)
            assertTrue((overlay + overlay[0].parent!! as View).all { it.visibility == View.INVISIBLE })
            assertTrue(Regex("Ad break: \\d+ s  Ads left: $adsLeft  Ad: \\d s").matches(overlay[1].text))
        }
        // At 12 s the preroll pod is over and the overlay container is gone.
        play(6)
        assertEquals(View.GONE, (overlay[0].parent!! as RelativeLayout).visibility)
        // 73 s more reaches 85 s, which is past the 80 s end.
        play(73)
        // 24 beacons means four ads with six events each. They arrive over real time, so the test
        // waits for them.
        runUntil { server.beacons().size == 24 }
        val adEvents = types().filter { it.toString().startsWith("ad_") && it != "ad_progress" }
        // The timeline manager ticks after the linear emitters, so a pod's first ad_enter comes first.
        val pod = listOf("ad_enter", "ad_break_enter", "ad_exit", "ad_enter", "ad_exit", "ad_break_exit")
        assertEquals(pod + pod, adEvents)
        // adIndex counts within a pod, so it starts again at 0 for the midroll.
        assertEquals(listOf(0, 1, 0, 1), props("ad_enter").map { it["adIndex"] })
        assertEquals(listOf("pre-1", "pre-2", "mid-1", "mid-2"), props("ad_enter").map { it["adId"] })
        assertEquals(setOf(5), props("ad_enter").map { it["duration"] }.toSet())
        assertTrue(props("ad_progress").map { it["progress"] as Int }.containsAll(listOf(0, 4)))
        // Content progress never goes backwards across the ad breaks.
        assertEquals(progress().sorted(), progress())
        // 19 and 20 fall on either side of the midroll, which sits at 20 s of content and 30 s of
        // stream. The last value stays within the 60 s of content.
        assertTrue(progress().containsAll(listOf(0, 19, 20, 59)) && progress().last() <= 60)
        assertTrue("end" in types())
        for (id in listOf("pre-1", "pre-2", "mid-1", "mid-2")) {
            assertEquals(listOf("impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete").map { "$id/$it" },
                server.beacons().filter { it.startsWith("$id/") })
        }
    }

    private fun VideoView.npaw() = field("npawPlugin") as NpawPlugin?
    private fun mediaSession() = MediaSessionManager.field("mediaSession") as MediaSessionCompat

    /**
     * Counts the did_advance events first, so that it waits for this view's own advance even when
     * an earlier view already produced one. It then sets the 80 s stitched duration.
     */
    private fun ssaiView(prerollOnResume: Boolean = true, vararg more: Pair<String, Any?>): VideoView {
        val advances = types().count { it == "did_advance" }
        val view = view(*ssaiProps(prerollOnResume), *more)
        runUntil { types().count { it == "did_advance" } > advances }
        view.currentVideo.properties["duration"] = 80000
        return view
    }

    @Test
    fun storedSeekToTimeSkipsPrerollOnlyWhenPrerollOnResumeIsOff() {
        // With preroll on resume off, the stored 25 s applies at once: no ad plays and progress
        // starts at 25 or 26.
        ssaiView(false, "storedSeekToTime" to 25.0)
        play(3)
        assertFalse("ad_enter" in types())
        assertTrue(progress().first() in 25..26)
    }

    @Test
    fun storedSeekToTimeAfterPrerollWhenPrerollOnResumeIsOn() {
        // With it on, the 10 s preroll plays first. 13 s covers both ads and the first seconds of
        // content from 25.
        ssaiView(true, "storedSeekToTime" to 25.0)
        play(13)
        assertEquals(listOf("pre-1", "pre-2"), props("ad_enter").map { it["adId"] })
        assertTrue(progress().first() in 25..26)
    }

    @Test
    fun aSecondSourceInTheSameViewGetsItsTimelineAndResumePosition() {
        val view = ssaiView(false)
        play(13)
        (host.viewManagers.first() as VideoContainer).updateProperties(view, JavaOnlyMap.from(mapOf("storedSeekToTime" to 25.0,
            "source" to mapOf("vmapUrl" to server.base + "/vmap", "name" to "Next"))))
        // A second did_advance means the new source's timeline has been read.
        runUntil { types().count { it == "did_advance" } == 2 }
        view.currentVideo.properties["duration"] = 80000
        play(2)
        assertTrue(progress().last() in 25..27)
    }

    @Test
    fun liveSourceIsAddedWithoutSsaiAndLocalVideoPlaysItsUri() {
        val live = view("accountId" to "a", "policyKey" to "k", "prerollOnResumeEnabled" to false, "deliveryType" to "hls",
            "source" to mapOf("vmapUrl" to server.base + "/live.m3u8", "isLive" to true))
        play(1)
        // A live source bypasses SSAI: its URL goes straight into the video's HLS source
        // collection.
        assertEquals(server.base + "/live.m3u8", live.currentVideo.sourceCollections[DeliveryType.HLS]!!.sources.first().url)
        assertTrue(types().containsAll(listOf("did_set_source", "play")))
        // JavaScript sets localVideo once the view is mounted: before that the view stops any non-live video it plays.
        val local = view()
        (host.viewManagers.first() as VideoContainer).updateProperties(local,
            JavaOnlyMap.from(mapOf("localVideo" to mapOf("source" to mapOf("uri" to "file:///sdcard/clip.mp4")))))
        play(2)
        assertEquals("file:///sdcard/clip.mp4", local.currentVideo.sourceCollections.values.first().sources.first().url)
        assertTrue(local.isPlaying)
        // No request reached the server, not even for the live URL.
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun controlsPlayPauseSeekCaptionsStopAndClose() {
        val view = ssaiView()
        // At 12 s the preroll is over and content is playing.
        play(12)
        controls.pause()
        play(1)
        assertFalse(view.isPlaying)
        assertEquals("pause", types().last())
        controls.play()
        play(1)
        assertTrue(view.isPlaying)
        // Across the midroll: its pod plays first, then playback resumes at 25 s of content.
        controls.seekTo(25, false)
        play(1)
        // The seek to 25 s of content crosses the midroll at 20 s, so mid-1 is entered first.
        assertEquals("mid-1", props("ad_enter").last()["adId"])
        // 12 s covers the 10 s pod, after which progress resumes at the 25 s target.
        play(11)
        assertTrue(progress().last() in 25..27)
        // With ads disabled the seek back over the midroll plays no pod, and ads are on again after it.
        controls.seekTo(22, true)
        play(1)
        assertTrue(progress().last() in 22..23)
        assertFalse(view.playbackController.isAdsDisabled)
        controls.stop()
        // After stop, the test waits for the error event before checking for stop_request and that
        // playback halted.
        runUntil { "error" in types() }
        assertTrue("stop_request" in types())
        assertFalse(view.isPlaying)
        val stops = types().count { it == "stop_request" }
        controls.close()
        // close sends exactly one more stop_request.
        assertEquals(stops + 1, types().count { it == "stop_request" })
        // Captions re-lay out the view every frame while it is attached, so it is detached first.
        (view.parent as ViewGroup).removeView(view)
        controls.closedCaptions(true)
        play(1)
        // Captions come on with the English track, the same one read in
        // ssaiVideoReportsAdsProgressAndBeacons.
        assertTrue(view.isClosedCaptioningEnabled)
        assertEquals("en", view.subtitleLocale)
    }

    @Test
    fun seekWhilePausedAcrossPodPlaysThePodOnPlay() {
        ssaiView()
        play(12)
        controls.pause()
        controls.seekTo(25, false)
        play(1)
        // While paused, the midroll is not entered: the last ad seen is still the preroll's pre-2.
        assertEquals("pre-2", props("ad_enter").last()["adId"])
        controls.play()
        play(1)
        // Play enters the midroll pod that the paused seek crossed.
        assertEquals("mid-1", props("ad_enter").last()["adId"])
        play(11)
        assertTrue(progress().last() in 25..27)
    }

    @Test
    fun mediaSessionStartsWithMetadataEndsWithSurfaceAndSendsActions() {
        val view = ssaiView()
        assertTrue(mediaSession().isActive)
        // The session's metadata is private inside its implementation object, so it is reached
        // through two field reads.
        val metadata = mediaSession().field("mImpl")!!.field("mMetadata") as MediaMetadataCompat
        assertEquals("Title", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
        assertEquals("About", metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION))
        assertEquals("Drama", metadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE))
        assertEquals(60L, metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION))
        val session = mediaSession().field("mImpl")!!
        (session.field("mCallback") as MediaSessionCompat.Callback).onPause()
        // The session callback's onPause sends a pause action to JavaScript as the most recent
        // event.
        assertEquals(mapOf("action" to "pause"), (context.jsEvents.last().data as ReadableMap).toHashMap())
        val surface = view.renderView as SurfaceView
        // Firing surfaceDestroyed on every registered holder callback ends the session: it goes
        // inactive and its callback is cleared.
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceDestroyed(surface.holder) }
        assertFalse(mediaSession().isActive)
        assertNull(session.field("mCallback"))
    }

    @Test
    fun npawAttachedOnSetSourceAndStoppedOnEndAndStop() {
        val view = ssaiView()
        val first = view.npaw()!!
        assertEquals("npaw-account", first.accountCode)
        assertTrue(first.isMonitoring)
        // Playing 85 s passes the 80 s end, which stops the first plugin's session and releases
        // it.
        play(85)
        assertTrue("end" in types())
        assertTrue(first.isSessionStopped && first.isReleased)
        // A new view gets a new plugin, and stop releases it without the stream reaching its end.
        val plugin = ssaiView().npaw()!!
        assertTrue(plugin.isMonitoring)
        controls.stop()
        assertTrue(plugin.isSessionStopped && plugin.isReleased)
    }

    @Test
    fun notVmapAnswerOrDocumentGivesErrorEventAndSeekWithoutTimeDoesNothing() {
        val view = view(*ssaiProps(vmap = "/not-vmap"))
        // The /not-vmap answer is not VMAP, which gives the first error.
        runUntil { "error" in types() }
        // A source that is no address is read as the VMAP document itself.
        view(*ssaiProps(vmap = " is no VMAP"))
        // The text source fails without any looper run, bringing the count to two errors and no
        // did_advance.
        assertEquals(2, types().count { it == "error" })
        assertFalse("did_advance" in types())
        (host.viewManagers.first() as VideoContainer).updateProperties(view, JavaOnlyMap.from(mapOf("seekToTime" to mapOf("adsDisabled" to true))))
        assertFalse(view.playbackController.isAdsDisabled)
    }
}
