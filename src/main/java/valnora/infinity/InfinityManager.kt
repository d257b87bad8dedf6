package valnora.infinity

import android.content.Context
import options.Options
import device.DeviceInfo
import requests.Tracker
import app.state.FlagHolder
import transform.ViewTransform

open class InfinityManager(
    private val context: Context,
    var viewTransform: ViewTransform,
    infinityEventListener: SessionListener,
    private val options: Options
) {
    /** Internal tracker instance */
    var tracker: Tracker? = null
        private set
    private var listeners = arrayListOf<SessionListener>()

    init {
        listeners.add(infinityEventListener)
    }

    private var store: InfinityStore? = null

    /** Device identifier, also stored as the infinity context id */
    fun getDeviceId(): String = DeviceInfo.getDeviceId(context)

    /** Check the last time that the session was active */
    fun getLastActiveId(): Long? = store?.getLastActiveId()

    private fun notifyListenersStart(sessionId: String?, properties: Map<String, String>) {
        // Until the first startSession, store is null, so getLastActiveId returns null rather than
        // a stored value.
        store = InfinityPreferences(context)
        // The context id is rewritten with the device id on every session start.
        updateContextId()
        listeners.forEach { it.onSessionStart(sessionId, properties) }
    }

    private fun updateContextId() = store?.setContextId(DeviceInfo.getDeviceId(context))

    /**
     * Starts the infinity session on the first call; later calls only notify the listeners
     * of a session update.
     */
    fun startSession(sessionId: String?, dimensions: Map<String, String>) {
        // The flag is set before anything else, so any later call takes the update branch; nothing
        // in this class sets it back to false.
        if (!state.isActive()) {
            state.setActive(true)
            // Filters are added in this order: viewTransform first, then the start filter.
            tracker = Tracker(options).apply { addFilter(viewTransform) }
            tracker?.addFilter(InfinityStartFilter(context = context))
            notifyListenersStart(sessionId, dimensions)
        } else {
            notifyListenersUpdate(sessionId)
        }
    }

    fun notifyListenersUpdate(sessionId: String?) =
        listeners.forEach { it.onSessionUpdate(sessionId) }

    open val state = FlagHolder()

    interface SessionListener {
        fun onSessionStart(sessionId: String?, properties: Map<String, String>)
        fun onSessionUpdate(sessionId: String?)
    }
}
