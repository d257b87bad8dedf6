/*
 * A native module registered under NAME. TvActivity passes it key events, and each one is sent to
 * JavaScript as a device event without waiting for a reply.
 */
package au.com.lorririo.ctv.modules.navigation

import android.view.KeyEvent
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.modules.core.DeviceEventManagerModule

/**
 * Hands the keys of the remote or D-pad to JavaScript as "nativeKeyPress" {keyCode, action}.
 */
class NavigationModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        // JavaScript finds the module in NativeModules by this name.
        return NAME
    }

    /**
     * TvActivity offers every key event (down and up) here first. JavaScript cannot answer in time,
     * so no key is consumed: default dispatch still moves native focus and handles the media keys.
     */
    fun onKeyPress(event: KeyEvent): Boolean {
        val map = Arguments.createMap()
        map.putInt("keyCode", event.keyCode)
        // KeyEvent.ACTION_DOWN is 0 and ACTION_UP is 1, so one key press emits two events, action
        // 0 and then action 1.
        map.putInt("action", event.action)

        reactApplicationContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit("nativeKeyPress", map)

        return false
    }

    companion object {
        const val NAME = "NavigationModule"
    }
}
