/*
 * A React Native view manager that creates one focusable FrameLayout for each instance of the
 * JavaScript component named by getName.
 */
package au.com.lorririo.ctv.modules.layout

import android.view.ViewGroup
import android.widget.FrameLayout
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager

/**
 * The TV focus container. D-pad focus goes to its children first and, when none of them can take
 * it, to the container itself, whose React tag FocusEventEmitter then reports.
 */
class ReactFocusView : ViewGroupManager<FrameLayout>() {

    override fun getName(): String {
        return "ReactFocusView"
    }

    override fun createViewInstance(reactContext: ThemedReactContext): FrameLayout {
        val view = FrameLayout(reactContext)
        // Without this the container could never hold focus itself, because
        // FOCUS_AFTER_DESCENDANTS falls back to the view only when it is focusable.
        view.isFocusable = true
        view.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        return view
    }
}
