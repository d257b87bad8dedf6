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
     * If there is no current React context yet, the event is dropped without error.
     */
    private fun emitEvent(eventName: String, payload: WritableMap?) {
        reactInstanceManager?.currentReactContext?.let {
            it.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(
                eventName,
                payload
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set up after super.onCreate and released in onDestroy() after super.onDestroy().
        MediaSessionManager.initMediaSession(activity, reactInstanceManager)

        // A deep link in the launching intent is sent to JS as a "url" event.
        activity.intent?.data?.let {
            handleDeeplink(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        MediaSessionManager.releaseMediaSession()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // All special key handling applies only while the host has an instance; otherwise the key
        // goes straight to super.
        if(reactNativeHost.hasInstance()) {
            if(keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
                if(VideoContainer.current != null) {
                    reactNativeHost.reactInstanceManager.onBackPressed()

                    // the stop key is reported as not handled, so super does not see it
                    return false
                }
            }

            // Keys 7, 8 and 9 also need developer support. Key 7 does not return, so it still
            // reaches super.
            if(reactNativeHost.useDeveloperSupport) {
                if(keyCode == KeyEvent.KEYCODE_7) {
                    val tools = DevTools.create(activity)
                    DevTools.start(tools)
                }

                if(keyCode == KeyEvent.KEYCODE_8) {
                    reactNativeHost.reactInstanceManager.showDevOptionsDialog()
                    return true
                }

                if(keyCode == KeyEvent.KEYCODE_9) {
                    reactNativeHost.reactInstanceManager.devSupportManager.handleReloadJS()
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

        return super.onKeyDown(keyCode, event)
    }

    /**
     * An intent carrying data is consumed as a deep link; otherwise super decides.
     */
    override fun onNewIntent(intent: Intent?): Boolean {
        if (intent != null && intent.data != null) {
            handleDeeplink(intent.data!!)

            return true
        }

        return super.onNewIntent(intent)
    }

    override fun onPause() {
        // The current video hears of the pause before super.onPause(); onResume() does the same for
        // resume.
        VideoContainer.current?.onApplicationLifecyclePause()

        super.onPause()
    }

    override fun onResume() {
        VideoContainer.current?.onApplicationLifecycleResume()

        super.onResume()
    }
}
