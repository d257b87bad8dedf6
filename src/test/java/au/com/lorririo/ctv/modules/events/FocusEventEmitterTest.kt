/*
 * Checks that the focus event emitter forwards focus changes to JavaScript as nativeFocusChange
 * events, with the focused view's id as the tag. Events are sent only while the listener count is
 * above zero. The activity holds three focusable views with ids 11 to 13 in one row.
 */
package au.com.lorririo.ctv.modules.events

import android.view.View
import android.widget.LinearLayout
import au.com.lorririo.ctv.Start
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class FocusEventEmitterTest {
    private val activity = Start.launch().get()
    private val ctx = Start.reactContext(activity)
    private val emitter = ctx.getNativeModule(FocusEventEmitter::class.java)
    private val views = (11..13).map { tag -> View(activity).apply { id = tag; isFocusable = true } }

    init {
        activity.setContentView(LinearLayout(activity).apply { views.forEach { addView(it) } })
    }

    /**
     * Reads the tag of each recorded focus event, in order.
     */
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

        // Two adds and one removal still leave one listener, so 12 and 13 are reported. After the
        // second removal the count is zero and focus on 11 is not sent.
        assertEquals(listOf(12, 13), focusedTags())
    }

    @Test
    fun removingMoreListenersThanWereAddedStillLetsALaterListenerHearFocus() {
        emitter.addListener("nativeFocusChange")
        emitter.removeListeners(2)
        views[1].requestFocus()
        emitter.addListener("nativeFocusChange")
        views[2].requestFocus()

        // Removing two listeners when one was added does not leave a deficit for the next add to
        // pay back: the later focus on 13 is still heard.
        assertEquals(listOf(13), focusedTags())
    }
}
