/*
 * Subclasses receive a params map at construction and implement start with the React context,
 * dispatch for each event, and stop.
 */
package au.com.lorririo.ctv.modules.tracking

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap

/**
 * A tracking provider that Tracking hands JavaScript's calls to.
 */
abstract class Trackable(open val params: HashMap<String, Any>) {

    abstract fun start(ctx: ReactApplicationContext)

    abstract fun dispatch(event: ReadableMap)

    abstract fun stop()
}
