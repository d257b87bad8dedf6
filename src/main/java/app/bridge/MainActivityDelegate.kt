package app.bridge

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import au.com.lorririo.ctv.modules.video.VideoContainer
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import ctv.mediasession.MediaSessionManager
import devtools.DevTools
import logging.Logger

/**
 * Sends deep links and media keys to JS and sets up and releases the media session.
 */
class MainActivityDelegate(
    private val activity: Activity,
    mainComponentName: String
) : ReactActivityDelegate(activity, mainComponentName) {

    private val logTag = "CTV::MainActivityDelegate"

    /**
     * Playback is not changed here: the action is sent to JS as a media-session event, and the key
     * counts as handled.
     */
    private fun pauseVideo(): Boolean {
        MediaSessionManager.notifyJSOfMediaSessionAction(
            mapOf(
                "action" to "pause"
            ).toWritableMap()
        )

        return true
    }

    private fun playVideo(): Boolean {
        MediaSessionManager.notifyJSOfMediaSessionAction(
            mapOf(
                "action" to "play"
            ).toWritableMap()
        )

        return true
    }

    private fun handleDeeplink(data: Uri) {
        Logger.log(logTag + " Deeplink: $data")

        emitEvent(
            "url",
            mapOf(
                "url" to data.toString()
            ).toWritableMap()
        )
    }

    /**
     * If i()?.D() yields null, the event is dropped without error.
     */
    private fun emitEvent(eventName: String, payload: WritableMap?) {
        i()?.D()?.let {
            it.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(
                eventName,
                payload
            )
        }
    }

    override fun p(p0: Bundle?) {
        super.p(p0)

        // Set up after super.p(p0) and released in q() after super.q().
        MediaSessionManager.initMediaSession(activity, i())

        // A deep link in the launching intent is sent to JS as a "url" event.
        activity.intent?.data?.let {
            handleDeeplink(it)
        }
    }

    override fun q() {
        super.q()

        MediaSessionManager.releaseMediaSession()
    }

    override fun r(keyCode: Int, event: KeyEvent?): Boolean {
        // All special key handling applies only while j().q() is true; otherwise the key goes
        // straight to super.
        if(j().q()) {
            if(keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
                if(VideoContainer.current != null) {
                    j().k().Q()

                    // the stop key is reported as not handled, so super does not see it
                    return false
                }
            }

            // Keys 7, 8 and 9 also need j().p(). Key 7 does not return, so it still reaches super.
            if(j().p()) {
                if(keyCode == KeyEvent.KEYCODE_7) {
                    val tools = DevTools.create(activity)
                    DevTools.start(tools)
                }

                if(keyCode == KeyEvent.KEYCODE_8) {
                    j().k().k0()
                    return true
                }

                if(keyCode == KeyEvent.KEYCODE_9) {
                    j().k().E().y()
                    return true
                }
            }


            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                val video = VideoContainer.current
                if (video != null) {
                    // Play/pause toggles on the current video's state. With no current video it
                    // falls through to super.
                    return when (video.isPlaying) {
                        true -> pauseVideo()
                        else -> playVideo()
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                // Play and pause keys are always consumed, even when there is no current video.
                return playVideo()
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                return pauseVideo()
            }
        }

        return super.r(keyCode, event)
    }

    /**
     * An intent carrying data is consumed as a deep link; otherwise super decides.
     */
    override fun u(intent: Intent?): Boolean {
        if (intent != null && intent.data != null) {
            handleDeeplink(intent.data!!)

            return true
        }

        return super.u(intent)
    }

    override fun v() {
        // The current video hears of the pause before super.v(); x() does the same for resume.
        VideoContainer.current?.onApplicationLifecyclePause()

        super.v()
    }

    override fun x() {
        VideoContainer.current?.onApplicationLifecycleResume()

        super.x()
    }
}
