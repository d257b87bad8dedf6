package au.com.lorririo.ctv.modules.events

import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.LinearLayout
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FocusEventEmitterTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val ctx = ReactApplicationContext(RuntimeEnvironment.getApplication())
    private val emitter = FocusEventEmitter(ctx)
    private val views = (11..13).map { tag -> View(activity).apply { id = tag; isFocusable = true } }

    init {
        ctx.setCurrentActivity(activity)
        activity.setContentView(LinearLayout(activity).apply { views.forEach { addView(it) } })
    }

    private fun focusedTags(): List<Any?> = ctx.jsEvents.filter { it.name == "nativeFocusChange" }
        .map { (it.data as com.facebook.react.bridge.ReadableMap).getInt("tag") }

    @Test
    fun eachFocusChangeReachesJavaScriptWhileAListenerIsAttached() {
        emitter.addListener("nativeFocusChange")
        emitter.addListener("nativeFocusChange")
        views[1].requestFocus()
        emitter.removeListeners(1)
        views[2].requestFocus()
        emitter.removeListeners(1)
        views[0].requestFocus()

        assertEquals(listOf(12, 13), focusedTags())
    }

    @Test
    fun removingMoreListenersThanWereAddedStillLetsALaterListenerHearFocus() {
        emitter.addListener("nativeFocusChange")
        emitter.removeListeners(2)
        views[1].requestFocus()
        emitter.addListener("nativeFocusChange")
        views[2].requestFocus()

        assertEquals(listOf(13), focusedTags())
    }
}
