/*
 * Starts the activity through Start.launch and checks what JavaScript hears: the launch deep link,
 * media keys, later deep links and player events. It also checks that startup registers every
 * native module and view manager. Each test reads the jsEvents list of the current React context.
 * The third test builds a VideoContainer view by hand so that it becomes the current video.
 */
package au.com.lorririo.ctv

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import au.com.lorririo.ctv.modules.ModulesPackage
import au.com.lorririo.ctv.modules.video.VideoContainer
import au.com.lorririo.ctv.modules.video.VideoView
import com.bugsnag.android.Bugsnag
import com.facebook.react.bridge.JavaOnlyMap
import ctv.mediasession.MediaSessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class TvActivityTest {
    @Test
    fun startMakesEveryModuleAndSendsTheLaunchDeepLink() {
        val activity = Start.launch(Intent(Intent.ACTION_VIEW, Uri.parse("lorririo://show/first"))).get()
        val context = Start.reactContext(activity)

        assertTrue(Bugsnag.isStarted())
        // Every module that ModulesPackage makes must be registered in the context under its
        // class, and the view managers must be exactly these two, in this order.
        ModulesPackage().createNativeModules(context).forEach { assertNotNull(context.getNativeModule(it.javaClass)) }
        assertEquals(listOf("VideoContainer", "ReactFocusView"),
            (activity.application as MainApplication).reactNativeHost.reactInstanceManager.viewManagers.map { it.name })
        // The launch link arrives as one url event whose data holds it.
        assertEquals(listOf("url" to "{url=lorririo://show/first}"), context.jsEvents.map { it.name to it.data.toString() })
    }

    @Test
    fun keysAndNewDeepLinksReachJavaScript() {
        val controller = Start.launch()
        val activity = controller.get()
        val events = Start.reactContext(activity).jsEvents
        VideoContainer.current = null // a view of an earlier test in this process

        // Each key yields a nativeKeyPress with action 0, the down action. Play and pause also
        // give a media-session action, and the later intent gives a url event.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE))
        // Play/pause with no current video is left to the default handling.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE))
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("lorririo://show/second")))

        assertEquals(
            listOf(
                "nativeKeyPress {keyCode=126, action=0}", "onMediaSessionAction {action=play}",
                "nativeKeyPress {keyCode=127, action=0}", "onMediaSessionAction {action=pause}",
                "nativeKeyPress {keyCode=85, action=0}",
                "url {url=lorririo://show/second}"
            ),
            events.map { it.toString() }
        )
    }

    @Test
    fun theCurrentVideoHearsMediaKeysAndTheActivitysPauseAndDestroyReleasesTheMediaSession() {
        val controller = Start.launch()
        val activity = controller.get()
        val host = (activity.application as MainApplication).reactNativeHost.reactInstanceManager
        // The view is made with tag 7, which prefixes its playerEvent record below.
        val view = host.createView("VideoContainer", 7, JavaOnlyMap()) as VideoView
        (host.viewManagers.first() as VideoContainer).updateProperties(view,
            JavaOnlyMap.from(mapOf("localVideo" to mapOf("source" to mapOf("uri" to "file:///sdcard/clip.mp4")))))
        // A second of main-looper time lets the video set itself up. The events heard so far are
        // counted so that only later ones are compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val events = Start.reactContext(activity).jsEvents
        val heard = events.size

        // With a current video, play/pause pauses it, stop is reported as a hardware back press,
        // and pausing the activity makes the view send a pause player event.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP))
        controller.pause()

        assertEquals(
            listOf(
                "nativeKeyPress {keyCode=85, action=0}", "onMediaSessionAction {action=pause}",
                "nativeKeyPress {keyCode=86, action=0}", "hardwareBackPress null",
                "7 playerEvent {type=pause, properties={}}"
            ),
            events.drop(heard).map { it.toString() }
        )
        assertFalse(view.isPlaying)
        // The session implementation is read before destroy, so the same object can be checked
        // afterwards.
        val session = MediaSessionManager.field("mediaSession")!!.field("mImpl")!!
        controller.stop().destroy()
        assertEquals(true, session.field("mDestroyed"))
    }
}
