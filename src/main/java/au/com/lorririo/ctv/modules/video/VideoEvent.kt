/*
 * Names the player lifecycle events sent to JavaScript. init translates native event names into
 * cases and returns null for unknown names; description gives each case's outgoing name, which
 * equals its enum name. properties builds the payload: ad break and ad events read SSAI and VAST
 * data from the Brightcove event's properties, ad progress reads the playhead, and every other
 * case gets an empty map.
 */
package au.com.lorririo.ctv.modules.video

import com.brightcove.iab.vast.Linear
import com.brightcove.player.event.Event
import com.brightcove.ssai.ad.AdPod
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import app.bridge.toWritableMap

enum class VideoEvent {
  did_advance,
  set_source,
  did_set_source,
  did_seek,
  ad_break_enter,
  ad_break_exit,
  play,
  progress,
  pause,
  stop_request,
  ad_enter,
  ad_exit,
  ad_pause,
  ad_resume,
  ad_progress,
  buffer_started,
  buffer_completed,
  error,
  end;

  val description get() =
    when(this) {
      did_advance -> "did_advance"
      set_source -> "set_source"
      did_set_source -> "did_set_source"
      did_seek -> "did_seek"
      ad_break_enter -> "ad_break_enter"
      ad_break_exit -> "ad_break_exit"
      play -> "play"
      progress -> "progress"
      pause -> "pause"
      stop_request -> "stop_request"
      ad_enter -> "ad_enter"
      ad_exit -> "ad_exit"
      ad_pause -> "ad_pause"
      ad_resume -> "ad_resume"
      ad_progress -> "ad_progress"
      buffer_started -> "buffer_started"
      buffer_completed -> "buffer_completed"
      error -> "error"
      end -> "end"
    }

  /**
   * A missing vastLinear, or one that is not a Linear, yields an empty map; otherwise
   * durationAsPosition is divided by 1000.
   */
  private fun processAd(event: Event): WritableMap =
    when (val vastLinear = event.properties["vastLinear"] as? Linear) {
      null -> Arguments.createMap()
      else -> mapOf("duration" to vastLinear.durationAsPosition / 1000).toWritableMap()
    }

  /**
   * adCount is the number of entries in adBreakList, and each position is divided by 1000 before
   * conversion to Int; a missing adPod yields an empty map.
   */
  private fun processAdBreak(event: Event): WritableMap =
    when (val adPod = event.properties["adPod"] as? AdPod) {
      null -> Arguments.createMap()
      else ->
          mapOf(
            "beginTime" to (adPod.relativeStartPosition / 1000).toInt(),
            "adCount" to adPod.adBreakList.size,
            "absoluteStartTime" to (adPod.absoluteStartPosition / 1000).toInt(),
            "absoluteEndTime" to (adPod.absoluteEndPosition / 1000).toInt()).toWritableMap()
    }

  /**
   * A missing or non-Int playhead reports 0; integer division truncates, so 15500 gives 15.
   */
  private fun processAdProgress(event: Event): WritableMap =
    mapOf(
      "progress" to (event.properties["progressBarPlayheadPosition"] as? Int ?: 0) / 1000).toWritableMap()

  fun properties(event: Event): WritableMap =
    when (this) {
      ad_break_enter, ad_break_exit -> processAdBreak(event)
      ad_enter, ad_exit -> processAd(event)
      ad_progress -> processAdProgress(event)
      else -> Arguments.createMap()
    }

  companion object {
    /**
     * Several native names differ from their cases: for example, adDataReady becomes did_advance,
     * stop becomes stop_request and completed becomes end.
     */
    fun init(rawValue: String) =
      when(rawValue) {
        "didSetSource" -> did_set_source
        "didSeekTo" -> did_seek
        "bufferingStarted" -> buffer_started
        "bufferingCompleted" -> buffer_completed
        "adDataReady" -> did_advance
        "setSource" -> set_source
        "didPlay" -> play
        "progress" -> progress
        "adProgress" -> ad_progress
        "didPause" -> pause
        "adPaused" -> ad_pause
        "adResumed" -> ad_resume
        "adStarted" -> ad_enter
        "adCompleted" -> ad_exit
        "adBreakStarted" -> ad_break_enter
        "adBreakCompleted" -> ad_break_exit
        "stop" -> stop_request
        "completed" -> end
        "error" -> error
        else -> null
      }
  }
}
