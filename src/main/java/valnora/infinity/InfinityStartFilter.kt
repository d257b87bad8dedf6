package valnora.infinity

import android.content.Context
import requests.Request
import transform.RequestFilter

/**
 * Clears [enabled] once the infinity session start request comes through and
 * records the last active time for every accepted request.
 */
class InfinityStartFilter(context: Context) : RequestFilter() {
    private val store: InfinityStore = InfinityPreferences(context = context)

    override fun accept(request: Request?): Boolean {
        // Matches only while enabled and only on the exact path. accept returns the new value, so
        // the start request itself and every later call get false.
        if (request?.takeIf { enabled }?.takeIf { "/infinity/session/start".equals(it.path) } != null) {
            enabled = false
        }
        return enabled
    }

    override fun onAccept(request: Request) {
        // Records the current time in milliseconds.
        store.saveLastActive()
    }
}
