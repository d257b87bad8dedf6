/*
 * A React Native module named Tracking whose three methods forward each call unchanged to every
 * provider, in list order.
 */
package au.com.lorririo.ctv.modules.tracking

import au.com.lorririo.ctv.modules.tracking.providers.adobe.Adobe
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

/**
 * The tracking module that JavaScript calls; each call goes to every provider.
 */
class Tracking(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * A fixed list holding one provider built with an empty params map; a provider added to this
     * list receives every forwarded call.
     */
    private val providers: List<Trackable> = listOf(Adobe(HashMap()))

    override fun getName(): String {
        return "Tracking"
    }

    @ReactMethod
    fun start() {
        providers.forEach { it.start(reactApplicationContext) }
    }

    @ReactMethod
    fun dispatch(event: ReadableMap) {
        providers.forEach { it.dispatch(event) }
    }

    @ReactMethod
    fun stop() {
        providers.forEach { it.stop() }
    }
}
