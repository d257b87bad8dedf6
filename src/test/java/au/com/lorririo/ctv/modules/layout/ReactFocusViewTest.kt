/*
 * Checks that a ReactFocusView created through the React host passes a focus request on to a
 * focusable child when it has one, and otherwise takes focus itself. The focus emitter reports the
 * id of whichever view ended up focused.
 */
package au.com.lorririo.ctv.modules.layout

import android.view.View
import android.view.ViewGroup
import au.com.lorririo.ctv.MainApplication
import au.com.lorririo.ctv.Start
import au.com.lorririo.ctv.modules.events.FocusEventEmitter
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class ReactFocusViewTest {
    @Test
    fun focusGoesToAFocusableChildFirstElseToTheContainer() {
        val activity = Start.launch().get()
        val ctx = Start.reactContext(activity)
        val host = (activity.application as MainApplication).reactNativeHost.reactInstanceManager
        // Tag 21 is the container and its child gets id 22, so the event for this request should
        // carry 22 rather than 21.
        val withChild = host.createView("ReactFocusView", 21, JavaOnlyMap()) as ViewGroup
        withChild.addView(View(activity).apply { id = 22; isFocusable = true })
        val empty = host.createView("ReactFocusView", 23, JavaOnlyMap())
        ctx.getNativeModule(FocusEventEmitter::class.java).addListener("nativeFocusChange")

        empty.requestFocus()
        withChild.requestFocus()

        // The empty container reports its own tag, 23. The other container reports its child's id,
        // 22.
        assertEquals(listOf(23, 22), ctx.jsEvents.map { (it.data as ReadableMap).getInt("tag") })
    }
}
