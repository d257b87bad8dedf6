/*
 * Turns media session transport callbacks into JavaScript events. Play, pause, fast-forward and
 * rewind each send a one-entry map through the manager, while seek requests are only logged.
 */
package ctv.mediasession

import android.support.v4.media.session.MediaSessionCompat
import app.bridge.toWritableMap
import logging.Logger

class PlaybackCallback(private val mediaSessionManager: MediaSessionManager) : MediaSessionCompat.Callback() {
    private fun sendAction(action: String) {
        Logger.log("CTV::PlaybackController action=$action")
        // For example, onPause sends the map {action: pause}.
        mediaSessionManager.notifyJSOfMediaSessionAction(mapOf("action" to action).toWritableMap())
    }

    override fun onFastForward() {
        sendAction("fastForward")
    }

    override fun onPlay() {
        sendAction("play")
    }

    override fun onRewind() {
        sendAction("rewind")
    }

    override fun onSeekTo(pos: Long) {
        // seek requests from the media session are not forwarded
        Logger.log("CTV::PlaybackController onSeekTo call ignored")
    }

    override fun onPause() {
        sendAction("pause")
    }
}
