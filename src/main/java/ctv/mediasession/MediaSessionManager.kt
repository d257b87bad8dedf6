/*
 * Holds one process-wide media session and its ExoPlayer connector, and relays media button
 * actions to JavaScript. initMediaSession must run before any other call, because the session,
 * connector and React manager are lateinit and throw if read while unset. startMediaSession
 * activates the session and attaches the player and callback, endMediaSession undoes that but
 * keeps the session for reuse, and releaseMediaSession frees it. Actions go to PlaybackCallback,
 * which calls back into notifyJSOfMediaSessionAction.
 */
package ctv.mediasession

import android.content.Context
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import au.com.lorririo.ctv.modules.video.Metadata
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import logging.Logger

object MediaSessionManager {

    /**
     * Created once along with this object, but it is only set on the session by startMediaSession.
     */
    private val callback = PlaybackCallback(this)
    private lateinit var reactInstanceManager: ReactInstanceManager
    private lateinit var mediaSession: MediaSessionCompat
    private lateinit var mediaSessionConnector: MediaSessionConnector

    fun initMediaSession(context: Context, reactInstanceManager: ReactInstanceManager) {
        Logger.log("CTV::MediaSessionManager initMediaSession")
        this.reactInstanceManager = reactInstanceManager
        mediaSession = MediaSessionCompat(context, "ExampleMedia")
        mediaSessionConnector = MediaSessionConnector(mediaSession)
        // The starting playback state offers only the play, pause and play-pause actions.
        mediaSession.setPlaybackState(PlaybackStateCompat.Builder().setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE).build())
    }

    fun endMediaSession() {
        Logger.log("CTV::MediaSessionManager endMediaSession")
        mediaSession.apply {
            isActive = false
            setMediaButtonReceiver(null)
            setCallback(null)
        }
        mediaSessionConnector.apply {
            setMediaMetadataProvider(null)
            setPlayer(null)
        }
    }

    fun releaseMediaSession() {
        Logger.log("CTV::MediaSessionManager releaseMediaSession")
        mediaSession.release()
    }

    /**
     * A null metadata leaves the connector's metadata provider as it was, which is null after
     * endMediaSession.
     */
    fun startMediaSession(player: Player, metadata: Metadata?) {
        Logger.log("CTV::MediaSessionManager startMediaSession player=$player, metadata=$metadata")
        mediaSession.apply {
            isActive = true
            setMediaButtonReceiver(null)
            setCallback(callback)
        }
        mediaSessionConnector.apply {
            setPlayer(player)
            metadata?.let { setMediaMetadataProvider(MetadataProvider(it)) }
        }
    }

    /**
     * Sends params to JavaScript as the onMediaSessionAction device event.
     */
    fun notifyJSOfMediaSessionAction(params: WritableMap) {
        // When there is no current React context, the action is dropped with no log line.
        reactInstanceManager.currentReactContext?.let {
            Logger.log("CTV::MediaSessionManager notifyJSOfMediaSessionAction params:$params")
            it.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                ?.emit("onMediaSessionAction", params)
        }
    }
}
