/*
 * Bridges the BraneLio interactive-ad SDK to React Native and to the Brightcove player. JS calls
 * init with config and analytics URLs, and the SDK answers through the BLCoreEventListener
 * callbacks. BLInitialize then sets the shared initialised flag, which close, show and the player
 * plugin all check before doing anything. The nested BrightcovePlugin registers with the player's
 * event emitter. On adDataReady it pulls BraneLio companion iframe URLs out of the VMAP response
 * and re-emits them as BL_interactiveAdDataReady. show draws a given creative URL over the
 * activity's root view on the UI thread, and close hides it.
 */
package au.com.lorririo.ctv.modules.branelio

import android.view.View
import android.view.ViewGroup

import com.facebook.react.module.annotations.ReactModule

import com.brightcove.iab.vmap.VMAP
import com.brightcove.player.event.AbstractComponent
import com.brightcove.player.event.Emits
import com.brightcove.player.event.Event
import com.brightcove.player.event.EventEmitter
import com.brightcove.player.event.EventListener
import com.brightcove.player.event.ListensFor
import com.branelio.blsdk.BLCore.BLCore
import com.branelio.blsdk.BLCore.BLCoreEventListener
import com.branelio.blsdk.BLUtil.BLUtil
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil

import logging.Logger

import java.lang.ref.WeakReference
import java.util.Locale

@ReactModule(name = "BraneLioModule")
class BraneLioModule(context : ReactApplicationContext) : ReactContextBaseJavaModule(context), BLCoreEventListener {
    val TAG: String = "BraneLioModule"

    override fun getName(): String {
        return TAG
    }

    companion object {
      /**
       * Lives in the companion, so it is shared by every module instance and by the plugin. It
       * starts false, only BLInitialize sets it, and nothing here resets it.
       */
      var initialised: Boolean = false
      val TAG: String = "BraneLioModule"

        /**
         * Constructing this component with the player's emitter first announces it with pluginName
         * "BraneLio", then subscribes an OnAdDataReadyListener to adDataReady.
         */
        @Emits(events = ["registerPlugin", "BL_interactiveAdDataReady"])
        @ListensFor(events = ["adDataReady", "adBreakStarted"])
        class BrightcovePlugin(eventEmitter: EventEmitter?) : AbstractComponent(eventEmitter, BrightcovePlugin::class.java) {
            init {
                registerPlugin()
                initializeListeners()
            }

            private fun initializeListeners() {
                addListener("adDataReady", OnAdDataReadyListener())
            }

            private fun registerPlugin() {
                val properties = hashMapOf<String, String>()
                properties["pluginName"] = "BraneLio"
                eventEmitter.emit("registerPlugin", properties);
            }

            private inner class OnAdDataReadyListener : EventListener {
                /**
                 * Maps ad id to iframe URL for ads whose AdSystem contains "branelio" in any
                 * case, such as "BraneLio-VAST". Within a creative the last companion wins, and
                 * the first creative that yields a URL ends the search. Returns an empty map when
                 * nothing matches.
                 */
                private fun getCompanionAdUrls(vmap: VMAP): HashMap<String, String> {
                  val companionAdUrls: HashMap<String, String> = HashMap<String, String>()
                  for (adBreak in vmap.adBreakList) {
                    for (ad in adBreak.adSource.vastData.vast.adList) {
                      // Locale.ROOT keeps the case fold independent of the device locale, so a
                      // Turkish locale cannot turn "BRANELIO" into a dotless-i string that fails
                      // the match.
                      if (!ad.inLine.adSystem.lowercase(Locale.ROOT).contains("branelio")) {
                        Logger.log("${TAG} get companion ad urls: Ad System '${ad.inLine.adSystem.lowercase(Locale.ROOT)}' is not an interactive ad, skipping")
                        continue
                      }
                      
                      var iframeURL: String? = null
                      for (creative in ad.inLine.creatives) {
                        // Creatives with no companion block are passed over.
                        if (creative.companionAds == null) { continue }
                        
                        for (companion in creative.companionAds.companionList) {
                          iframeURL = companion.iFrameResource.text
                        }
                        if (iframeURL != null) {
                          break
                        }
                      }
                      
                      if (iframeURL != null) {
                        companionAdUrls[ad.id] = iframeURL
                      }
                    }
                  }
                  return companionAdUrls
                }

              override fun processEvent(event: Event) {
                if (!BraneLioModule.initialised) { return }

                // Events without a vmapResponse are ignored. A value of any other type would fail
                // the VMAP cast with a ClassCastException.
                val vmap = event.properties["vmapResponse"] ?: return
                val companionAdUrls: HashMap<String, String> = getCompanionAdUrls(vmap as VMAP)
                // For example, a break holding ad a1 (AdSystem "BraneLio-VAST", one iframe
                // companion) and ad a2 (AdSystem "Other") emits extData = {a1 -> that iframe URL}.
                // An empty map is still emitted when nothing matches.
                eventEmitter.emit(BranelioEventType.AD_DATA_READY, mapOf(
                  "extData" to companionAdUrls
                ))
              }
            }
        }
    }

    /**
     * Wraps the URL in a nested definition: apiFramework, plus a companion holding the url and
     * empty impression and acceptInvitation tracking lists. BLUtil serialises this to JSON, and
     * the container is handed over inside a WeakReference, so that reference alone does not keep
     * the view alive.
     */
    private fun displayAd(url: String, container: ViewGroup) {
      val extData: MutableMap<String, Any?> = HashMap<String, Any?>()
      extData["apiFramework"] = "Branelio"

      val companion = HashMap<String, Any?>()
      companion["url"] = url
      val trackingEvents = HashMap<String, Any?>()
      trackingEvents["impression"] = mutableListOf<String?>()
      trackingEvents["acceptInvitation"] = mutableListOf<String?>()
      companion["trackingEvents"] = trackingEvents
      extData["companion"] = companion

      val jsonString = BLUtil.sharedManager().convertObjectToJson(extData)
      BLCore.sharedManager().showAdWithDefinition(WeakReference(container), jsonString)
      Logger.log("${TAG} display ad: companion string = $jsonString")
    }

    private fun getRootView(): ViewGroup {
      // Throws NullPointerException when no activity is current. The decor view's root is cast to
      // ViewGroup so it can serve as the ad container.
      val view : View? = currentActivity!!.window.decorView.rootView
      return view as ViewGroup
    }

    @ReactMethod
    fun close() {
      if (!BraneLioModule.initialised) { return }

      // Posted to the UI thread, as show is, because the ad lives in the activity's view tree.
      UiThreadUtil.runOnUiThread {
        BLCore.sharedManager().hideAd()
      }
    }

    @ReactMethod
    fun init(configUrl: String, analyticsUrl: String) {
      // This guard only holds once BLInitialize has fired; calls made while initFramework is still
      // pending reach it again.
      if (BraneLioModule.initialised) { return }

      // With no current activity the call is dropped silently, leaving initialised false.
      val context = currentActivity?.applicationContext
        ?: return

      // The module is passed as its own listener, and the application context is passed too, both
      // through WeakReferences, so these references alone keep neither of them alive.
      BLCore.sharedManager().initFramework(configUrl, analyticsUrl, WeakReference(this), WeakReference(context))
    }

    @ReactMethod
    fun show(creativeURL: String, onOpen: Callback) {
      if (!BraneLioModule.initialised) { return }
      // An empty URL is ignored, and onOpen is then never called.
      if (creativeURL.isEmpty()) { return }

      UiThreadUtil.runOnUiThread {
        // onOpen fires before the ad is drawn. A React Native Callback may be invoked only once,
        // and each show call invokes it exactly once.
        onOpen()
        displayAd(creativeURL,getRootView())
      }
    }


    // Branelio SDK Callbacks

    override fun BLAdDestroyed() {
      // The SDK callbacks here only log; BLInitialize is the one that changes state.
      Logger.log("BLAdDestroyed")
    }

    override fun BLAdLoaded() {
      Logger.log("BLAdLoaded")
    }

    override fun BLAdRequested() {
      Logger.log("BLAdRequested")
    }

    override fun BLAdUnavailable() {
      Logger.log("BLAdUnavailable")
    }

    override fun BLInitialize(version: String) {
      Logger.log("BraneLio SDK Version: $version")
      // Unlocks close, show and the plugin's processEvent.
      BraneLioModule.initialised = true
    }

    override fun BLInitializeFailed(error: String, message: String) {
      // The flag stays false, so a later init call retries initFramework. The error and message
      // values are not logged.
      Logger.log("BLInitializeFailed")
    }

    override fun BLManfiestRequested() {
      Logger.log("BLManfiestRequested")
    }

    override fun BLManifestLoaded() {
      Logger.log("BLManifestLoaded")
    }

    override fun BLManifestUnavailable() {
      Logger.log("BLManifestUnavailable")
    }

    override fun BLMicrositeDidClose() {
      Logger.log("BLMicrositeDidClose")
    }

    override fun BLMicrositeDidOpen() {
      Logger.log("BLMicrositeDidOpen")
    }

    override fun BLOverlayDidClose() {
      Logger.log("BLOverlayDidClose")
    }

    override fun BLOverlayDidOpen() {
      Logger.log("BLOverlayDidOpen")
    }

    override fun BLPlayerSpotCompleteQuartile() {
      Logger.log("BLPlayerSpotCompleteQuartile")
    }

    override fun BLPlayerSpotFirstQuartile() {
      Logger.log("BLPlayerSpotFirstQuartile")
    }

    override fun BLPlayerSpotMidPointQuartile() {
      Logger.log("BLPlayerSpotMidPointQuartile")
    }

    override fun BLPlayerSpotThirdQuartile() {
      Logger.log("BLPlayerSpotThirdQuartile")
    }

    override fun BLRaiseEvent(event: String?) {
      Logger.log("BLRaiseEvent")
    }

    override fun BLSelectorCompleted() {
      Logger.log("BLSelectorCompleted")
    }

    override fun BLSelectorOpen() {
      Logger.log("BLSelectorOpen")
    }

    override fun BLWebViewError(error: String) {
      Logger.log("BLWebViewError")
    }
}
