package au.com.lorririo.ctv

import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import au.com.lorririo.ctv.modules.ModulesPackage
import au.com.lorririo.ctv.modules.video.VideoContainer
import com.bugsnag.android.Bugsnag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class TvActivityTest {
    @Test
    fun startMakesEveryModuleAndSendsTheLaunchDeepLink() {
        val activity = Start.launch(Intent(Intent.ACTION_VIEW, Uri.parse("lorririo://show/first"))).get()
        val context = Start.reactContext(activity)

        assertTrue(Bugsnag.isStarted())
        ModulesPackage().createNativeModules(context).forEach { assertNotNull(context.getNativeModule(it.javaClass)) }
        assertEquals(listOf("VideoContainer", "ReactFocusView"),
            (activity.application as MainApplication).reactNativeHost.k().viewManagers.map { it.name })
        assertEquals(listOf("url" to "{url=lorririo://show/first}"), context.jsEvents.map { it.name to it.data.toString() })
    }

    @Test
    fun keysAndNewDeepLinksReachJavaScript() {
        val controller = Start.launch()
        val activity = controller.get()
        val events = Start.reactContext(activity).jsEvents
        VideoContainer.current = null // a view of an earlier test in this process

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
}
