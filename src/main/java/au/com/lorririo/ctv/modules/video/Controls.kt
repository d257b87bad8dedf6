/*
 * Exposes playback commands to JavaScript under the name Controls, forwarding each one to the
 * VideoView held in VideoContainer.current; when no view is current, the call does nothing and
 * returns null.
 */
package au.com.lorririo.ctv.modules.video

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class Controls(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

  override fun getName() = "Controls"

  @ReactMethod
  fun close() =
    VideoContainer.current?.close()

  @ReactMethod
  fun closedCaptions(enabled: Boolean) =
    VideoContainer.current?.setCaptionsDisplay(enabled)

  @ReactMethod
  fun pause() =
    VideoContainer.current?.pauseContent()

  @ReactMethod
  fun play() =
    VideoContainer.current?.play()

  /**
   * Both arguments pass unchanged to VideoView.seek.
   */
  @ReactMethod
  fun seekTo(seconds: Int, adsDisabled: Boolean) =
    VideoContainer.current?.seek(seconds, adsDisabled)

  @ReactMethod
  fun stop() =
    VideoContainer.current?.stop()

}
