package au.com.lorririo.ctv.modules.layout

import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.LinearLayout
import au.com.lorririo.ctv.modules.events.FocusEventEmitter
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReactFocusViewTest {
    @Test
    fun focusGoesToAFocusableChildFirstElseToTheContainer() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ctx = ReactApplicationContext(RuntimeEnvironment.getApplication())
        ctx.setCurrentActivity(activity)
        val manager = ReactFocusView()
        val withChild = manager.createView(21, ThemedReactContext(ctx, activity))
        withChild.addView(View(activity).apply { id = 22; isFocusable = true })
        val empty = manager.createView(23, ThemedReactContext(ctx, activity))
        activity.setContentView(LinearLayout(activity).apply { addView(withChild); addView(empty) })
        FocusEventEmitter(ctx).addListener("nativeFocusChange")

        empty.requestFocus()
        withChild.requestFocus()

        assertEquals(listOf(23, 22), ctx.jsEvents.map { (it.data as ReadableMap).getInt("tag") })
    }
}
