package au.com.lorririo.ctv.modules.navigation

import android.app.Application
import android.view.KeyEvent
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NavigationModuleTest {
    @Test
    fun everyKeyReachesJavaScriptAndDefaultDispatchStillRuns() {
        val ctx = ReactApplicationContext(RuntimeEnvironment.getApplication())
        val module = NavigationModule(ctx)

        val consumed = listOf(
            KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN),
            KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN),
            KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        ).map { module.onKeyPress(it) }

        assertEquals(listOf(false, false, false), consumed)
        assertEquals(
            listOf(
                KeyEvent.KEYCODE_DPAD_DOWN to KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_DPAD_DOWN to KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE to KeyEvent.ACTION_DOWN
            ),
            ctx.jsEvents.filter { it.name == "nativeKeyPress" }
                .map { (it.data as ReadableMap).getInt("keyCode") to (it.data as ReadableMap).getInt("action") }
        )
    }
}
