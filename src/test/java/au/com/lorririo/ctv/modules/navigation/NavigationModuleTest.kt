package au.com.lorririo.ctv.modules.navigation

import android.view.KeyEvent
import au.com.lorririo.ctv.Start
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class NavigationModuleTest {
    @Test
    fun everyKeyReachesJavaScriptAndDefaultDispatchStillRuns() {
        val ctx = Start.reactContext(Start.launch().get())
        val module = ctx.getNativeModule(NavigationModule::class.java)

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
