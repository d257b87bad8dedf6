package au.com.lorririo.ctv.modules.video

import android.app.Application
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import com.brightcove.ssai.SsaiServer
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ViewManager
import ctv.mediasession.MediaSessionManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Each job runs through a VideoContainer view, with props set as JavaScript sets them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoJobsTest {
    /** The React Native host, with the video part's modules, until the app's own host is in. */
    class Host(application: Application) : ReactNativeHost(application) {
        override fun getUseDeveloperSupport() = false
        override fun getPackages(): List<ReactPackage> = listOf(object : ReactPackage {
            override fun createNativeModules(context: ReactApplicationContext) = listOf<NativeModule>(Controls(context))
            override fun createViewManagers(context: ReactApplicationContext) = listOf<ViewManager<*, *>>(VideoContainer(context))
        })
    }

    class HostActivity : ReactActivity() {
        override fun createReactActivityDelegate() = object : ReactActivityDelegate(this, "lorririo") {
            override fun j() = host
        }
    }

    companion object {
        lateinit var host: Host
    }

    private val server = SsaiServer()
    private lateinit var context: ReactApplicationContext
    private lateinit var controls: Controls

    @Before
    fun start() {
        host = Host(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        MediaSessionManager.initMediaSession(activity, host.k())
        context = host.k().D()
        controls = context.getNativeModule(Controls::class.java)
    }

    @After
    fun close() = server.close()

    private fun view(vararg props: Pair<String, Any?>) =
        host.k().createView("VideoContainer", 7, JavaOnlyMap.from(mapOf(*props))) as VideoView

    private fun ssaiProps(prerollOnResume: Boolean = true, vmap: String = "/vmap") = arrayOf(
        "accountId" to "account", "policyKey" to "key", "prerollOnResumeEnabled" to prerollOnResume,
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

    private fun play(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun ssaiVideoReportsAdsProgressAndBeacons() {
        val view = view(*ssaiProps())
        runUntil { "did_advance" in types() }
        assertTrue(types().indexOf("did_set_source") < types().indexOf("did_advance"))
        assertEquals(mapOf("hasPreroll" to true, "ads" to listOf(
            mapOf("adCount" to 2, "absoluteStartTime" to 0, "absoluteEndTime" to 10),
            mapOf("adCount" to 2, "absoluteStartTime" to 30, "absoluteEndTime" to 40))), props("did_advance")[0])
        assertEquals("en", view.captions?.languageCode)
        // The stitched stream lasts 80 s: a player reads that from the stream, this one from the video.
        view.currentVideo.properties["duration"] = 80000
        play(85)
        runUntil { server.beacons().size == 24 }
        val adEvents = types().filter { it.toString().startsWith("ad_") && it != "ad_progress" }
        // The timeline manager ticks after the linear emitters, so a pod's first ad_enter comes first.
        val pod = listOf("ad_enter", "ad_break_enter", "ad_exit", "ad_enter", "ad_exit", "ad_break_exit")
        assertEquals(pod + pod, adEvents)
        assertEquals(listOf(0, 1, 0, 1), props("ad_enter").map { it["adIndex"] })
        assertEquals(listOf("pre-1", "pre-2", "mid-1", "mid-2"), props("ad_enter").map { it["adId"] })
        assertEquals(setOf(5), props("ad_enter").map { it["duration"] }.toSet())
        assertTrue(props("ad_progress").map { it["progress"] as Int }.containsAll(listOf(0, 4)))
        assertEquals(progress().sorted(), progress())
        assertTrue(progress().containsAll(listOf(0, 19, 20, 59)) && progress().last() <= 60)
        assertTrue("end" in types())
        for (id in listOf("pre-1", "pre-2", "mid-1", "mid-2")) {
            assertEquals(listOf("impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete").map { "$id/$it" },
                server.beacons().filter { it.startsWith("$id/") })
        }
    }
}
