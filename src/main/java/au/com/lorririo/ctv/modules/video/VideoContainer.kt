/*
 * Registers a React Native view manager that creates VideoView instances, applies JavaScript props
 * to them and publishes the newest view in current for Controls. The accountId, deliveryType,
 * policyKey, prerollOnResumeEnabled and source props each set their value and then call tryLoad,
 * while the npaw props and storedSeekToTime are only stored. Native playerEvent events bubble to
 * JavaScript as onLifecycleEvent. Creating the manager sets the Brightcove HTTP user agent to the
 * device's default WebView user agent.
 */
package au.com.lorririo.ctv.modules.video

import android.net.Uri
import android.os.Build
import android.webkit.WebSettings
import com.brightcove.player.C
import com.brightcove.player.model.Video
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp

class VideoContainer(private val appContext: ReactApplicationContext) : SimpleViewManager<VideoView>() {

  private val brand = Build.BRAND
  /**
   * Built from the device brand and passed with the account id to setupAnalytics.
   */
  private val destination = "bcsdk://exampleapp.androidtv.${brand}"
 
  companion object {
    private const val REACT_CLASS = "VideoContainer"
    /**
     * Set by createViewInstance and overwritten by each new view, cleared when that view is
     * dropped; Controls reads it.
     */
    var current: VideoView? = null
  }

  init {
    // Set the Brightcove user agent
    C.HTTP_USER_AGENT = WebSettings.getDefaultUserAgent(appContext)
  }
  
  override fun getExportedCustomBubblingEventTypeConstants(): Map<String, Any> =
    mapOf(
      "playerEvent" to mapOf(
        "phasedRegistrationNames" to mapOf(
          "bubbled" to "onLifecycleEvent")))

  override fun getName() = REACT_CLASS

  @ReactProp(name = "accountId")
  fun setAccountId(view: VideoView, accountId: String) {
    view.setupAnalytics(accountId, destination)
    view.tryLoad()
  }

  @ReactProp(name = "deliveryType")
  fun setDeliveryType(view: VideoView, deliveryType: String?) {
    view.deliveryType = deliveryType
    view.tryLoad()
  }

  @ReactProp(name = "npawEnabled")
  fun setNpawEnabled(view: VideoView, enabled: Boolean) {
    view.npawEnabled = enabled
  }

  @ReactProp(name = "npawLogLevel")
  fun setNpawLogLevel(view: VideoView, logLevel: Int) {
    view.npawLogLevel = logLevel
  }

  @ReactProp(name = "npawOptions")
  fun setNpawOptions(view: VideoView, npawOptions: ReadableMap) {
    view.npawOptions = npawOptions
  }

  @ReactProp(name = "policyKey")
  fun setPolicyKey(view: VideoView, policyKey: String) {
    view.policyKey = policyKey
    view.tryLoad()
  }

  @ReactProp(name = "prerollOnResumeEnabled")
  fun setPrerollOnResumeEnabled(view: VideoView, enabled: Boolean) {
    view.prerollOnResumeEnabled = enabled
    view.tryLoad()
  }

  @ReactProp(name = "seekToTime")
  fun setSeekToTime(view: VideoView, seekToTime: ReadableMap?) {
    seekToTime?.let {
      // A missing or unreadable time becomes -1.0 and a missing adsDisabled becomes false; the
      // time is truncated to whole seconds, so 12.9 seeks to 12.
      val time = try { it.getDouble("time") } catch (e: Exception) { -1.0 }
      val adsDisabled = try { it.getBoolean("adsDisabled") } catch (e: Exception) { false }
      view.seek(time.toInt(), adsDisabled)
    }
  }  

  @ReactProp(name = "source")
  fun setSource(view: VideoView, source: ReadableMap?) {
    view.source =
        Source(source)
    view.tryLoad()
  }

  @ReactProp(name = "localVideo")
  fun setSourceForLocalVideo(view: VideoView, map: ReadableMap?) {
      // Unlike source, this skips tryLoad: the view is cleared, given one video built from
      // source.uri and started at once.
      map?.getMap("source")?.let { source ->
          val uri = Uri.parse(
              source.getString("uri"))
          
          view.clear()  
          view.add(Video.createVideo(uri.toString()))
          view.start()
          
      }
  }

  @ReactProp(name = "storedSeekToTime")
  fun setStoredSeekToTime(view: VideoView, storedSeekToTime: Double) {
    view.storedSeekToTime = storedSeekToTime
  }  
  
  override fun onDropViewInstance(view: VideoView) {
    // The view is closed before the base class discards the instance, and Controls no longer
    // reaches it.
    view.close()
    if (current === view) current = null
    super.onDropViewInstance(view)
  }

  override fun createViewInstance(context: ThemedReactContext): VideoView {
    val view = VideoView(context)
    // Each new view replaces current, so with several views mounted, Controls drives only the
    // latest one.
    current = view
    return view
  }

}
