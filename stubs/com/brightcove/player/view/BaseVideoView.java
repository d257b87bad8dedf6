// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.view;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.MediaController;
import com.brightcove.player.analytics.Analytics;
import com.brightcove.player.captioning.BrightcoveCaptionFormat;
import com.brightcove.player.captioning.ClosedCaptioningController;
import com.brightcove.player.controller.NoSourceFoundException;
import com.brightcove.player.controller.PlaybackController;
import com.brightcove.player.controller.SourceController;
import com.brightcove.player.display.VideoDisplayComponent;
import com.brightcove.player.display.VideoStillDisplayComponent;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import java.util.HashMap;
import java.util.Map;

/**
 * The player view: a FrameLayout holding the render view, with the event emitter, the playing part
 * (video display), the still display and the controllers. {@link #finishInitialization()} makes the
 * parts on the emitter (through {@link #setEventEmitter}). Commands go through events, as in a player:
 * start() emits "play", pause() "pause", seekTo(ms) "seekTo", stopPlayback() "stop"; the video
 * display acts on them unless a listener prevents the default. add(video) sets the video when none is
 * set (clear() drops it): its source is picked by the source controller's selector
 * ("didSelectSource"), then "setSource" hands it to the display, which emits "didSetSource".
 */
public class BaseVideoView extends FrameLayout {
  protected EventEmitter eventEmitter = new EventEmitter();
  protected VideoDisplayComponent videoDisplay;
  protected VideoStillDisplayComponent videoStillDisplay;
  private final SurfaceView renderView;
  private final SourceController sourceController = new SourceController();
  private final PlaybackController playbackController = new PlaybackController();
  private final ClosedCaptioningController closedCaptioningController = new ClosedCaptioningController();
  private final Analytics analytics = new Analytics();
  private Video currentVideo;

  public BaseVideoView(Context context) {
    super(context);
    renderView = new BrightcoveSurfaceView(context);
    addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  protected VideoDisplayComponent createVideoDisplay(EventEmitter eventEmitter) {
    return new VideoDisplayComponent(renderView, eventEmitter);
  }

  /** Makes the player's parts on the view's emitter. */
  public void finishInitialization() {
    setEventEmitter(eventEmitter);
  }

  /** Hook for the view's own listeners; the stand-in's parts register theirs when they are made. */
  protected void initListeners() {
  }

  /** Moves the view to this emitter: the player's parts are made anew on it. */
  public void setEventEmitter(EventEmitter eventEmitter) {
    if (videoDisplay != null) videoDisplay.release();
    if (videoStillDisplay != null) videoStillDisplay.removeListeners();
    this.eventEmitter = eventEmitter;
    videoDisplay = createVideoDisplay(eventEmitter);
    videoStillDisplay = new VideoStillDisplayComponent(eventEmitter);
  }

  public EventEmitter getEventEmitter() {
    return eventEmitter;
  }

  public VideoDisplayComponent getVideoDisplay() {
    return videoDisplay;
  }

  public SurfaceView getRenderView() {
    return renderView;
  }

  public SourceController getSourceController() {
    return sourceController;
  }

  public PlaybackController getPlaybackController() {
    return playbackController;
  }

  public ClosedCaptioningController getClosedCaptioningController() {
    return closedCaptioningController;
  }

  public Analytics getAnalytics() {
    return analytics;
  }

  /** The stand-in shows no media controls. */
  public void setMediaController(MediaController mediaController) {
  }

  /** Sets the video when none is set; a video added while another is set is not played. */
  public void add(Video video) {
    if (currentVideo == null) setVideo(video);
  }

  /** Drops the set video; the playhead stops at 0. */
  public void clear() {
    currentVideo = null;
    if (videoDisplay != null) videoDisplay.clear();
  }

  public Video getCurrentVideo() {
    return currentVideo;
  }

  public void start() {
    eventEmitter.emit("play");
  }

  public void pause() {
    eventEmitter.emit("pause");
  }

  public void seekTo(int position) {
    Map<String, Object> properties = new HashMap<>();
    properties.put("seekPosition", position);
    properties.put("seekPositionLong", (long) position);
    eventEmitter.emit("seekTo", properties);
  }

  public void stopPlayback() {
    eventEmitter.emit("stop");
  }

  /** The playhead in ms. */
  public int getCurrentPosition() {
    return videoDisplay == null ? 0 : (int) videoDisplay.getPlayerCurrentPosition();
  }

  public boolean isPlaying() {
    return videoDisplay != null && videoDisplay.isPlaying();
  }

  /** The stand-in renders no captions, so the caption file is not kept. */
  public void addSubtitleSource(Uri uri, BrightcoveCaptionFormat format) {
  }

  public boolean isClosedCaptioningEnabled() {
    return closedCaptioningController.enabled;
  }

  public void setClosedCaptioningEnabled(boolean enabled) {
    closedCaptioningController.enabled = enabled;
  }

  public String getSubtitleLocale() {
    return closedCaptioningController.locale;
  }

  public void setSubtitleLocale(String locale) {
    closedCaptioningController.locale = locale;
  }

  private void setVideo(Video video) {
    Source source;
    try {
      source = sourceController.getSourceSelector().selectSource(video);
    } catch (NoSourceFoundException e) {
      Map<String, Object> properties = new HashMap<>();
      properties.put("video", video);
      properties.put("errorMessage", e.getMessage());
      properties.put("error", e);
      eventEmitter.emit("error", properties);
      return;
    }
    currentVideo = video;
    Map<String, Object> properties = new HashMap<>();
    properties.put("video", video);
    properties.put("source", source);
    eventEmitter.emit("didSelectSource", properties);
    eventEmitter.emit("setSource", properties);
  }
}
