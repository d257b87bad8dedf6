package au.com.lorririo.ctv.modules.events

import android.view.View
import android.view.ViewTreeObserver
import logging.Logger
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.core.DeviceEventManagerModule

/**
 * FocusEventEmitter.kt is responsible for emitting nativeFocusChange events on Focus Changes.
 * Emits focus change events to the JavaScript layer.
 */
@ReactModule(name = FocusEventEmitter.NAME)
class FocusEventEmitter(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * Counts JavaScript subscribers, so one global focus listener is shared by all of them.
     */
    private var listenerCount = 0

    override fun getName(): String {
        return NAME
    }

    /**
     * Native focus change listener. OnGlobalFocusChangeListener instance assigned here.
     */
    private val nativeFocusChangeListener: ViewTreeObserver.OnGlobalFocusChangeListener = ViewTreeObserver.OnGlobalFocusChangeListener { _: View?, newFocus: View? ->
        if (newFocus == null) return@OnGlobalFocusChangeListener
        
        // Only reached when focus lands on a view. Losing focus entirely sends no event.
        val map = Arguments.createMap()
        // The focused view's id is sent as "tag".
        map.putInt("tag", newFocus.id)

        Logger.log("CTV::NavigationModule Sending nativeFocusChange for ${newFocus.id}")

        sendEvent(reactApplicationContext, "nativeFocusChange", map)
    }
    
    /**
     * Gets the React root view from the current activity.
     */
    private fun getReactRootView(): View? {
        // Null when no activity is attached, and then nothing is added or removed.
        return currentActivity?.window?.decorView?.rootView
    }

    /**
     * Method for JavaScript to call that adds a listener to broadcast Focus Change native events.
     */
    @ReactMethod
    fun addListener(eventName: String) {
        // The observer is attached only for the first subscriber, so it is never registered twice.
        if (listenerCount == 0) {
            getReactRootView()?.viewTreeObserver?.addOnGlobalFocusChangeListener(nativeFocusChangeListener)
        }
        listenerCount += 1
    }

    /**
     * Method for JavaScript to call that removes a listener to broadcast Focus Change native events.
     */
    @ReactMethod
    fun removeListeners(count: Int) {
        // JavaScript removes subscribers in batches, so count can exceed one; the count stops at 0.
        listenerCount = maxOf(listenerCount - count, 0)

        // The observer is detached only once the last subscriber is gone.
        if (listenerCount == 0) {
            getReactRootView()?.viewTreeObserver?.removeOnGlobalFocusChangeListener(nativeFocusChangeListener)
        }
    }

    private fun sendEvent(reactContext: ReactContext, eventName: String, params: WritableMap) {
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, params)
    }

    companion object {
        const val NAME = "FocusEventEmitter"
        const val TAG = "CTV::FocusEventEmitter"
    }
}
