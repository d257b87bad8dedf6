// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.display;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;
import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.metadata.TextInformationFrameListener;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import java.util.HashMap;
import java.util.Map;

/**
 * The playing part of the player. It decodes nothing: it keeps a playhead that, while a video is
 * set and playback is on, advances with the Android clock (SystemClock, on the main looper).
 * Its own actions (run unless a listener prevents the default):
 * "setSource" (video, source) sets the video at 0 and emits "didSetSource";
 * "play" / "pause" turn playback on / off, which emits "didPlay" / "didPause";
 * "seekTo" (seekPositionLong) moves the playhead and emits "didSeekTo";
 * "stop" turns playback off, moves the playhead to 0 and emits "didStop".
 * While playing it emits "progress" every {@link #PROGRESS_INTERVAL_MS}, and "completed" when the
 * playhead reaches the video's duration ("duration" property, ms; none = no end).
 */
public class VideoDisplayComponent extends AbstractComponent {
  public static final long PROGRESS_INTERVAL_MS = 500;

  private final SurfaceView renderView;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable progressTask = this::onProgress;
  private Video currentVideo;
  private boolean playWhenReady;
  private boolean playing;
  private boolean ended;
  private long basePosition;
  private long baseTime;

  public VideoDisplayComponent(SurfaceView renderView, EventEmitter eventEmitter) {
    super(eventEmitter, VideoDisplayComponent.class);
    this.renderView = renderView;
    addDefaultListener("setSource", event ->
        setSource((Video) event.properties.get("video"), (Source) event.properties.get("source")));
    addDefaultListener("play", event -> setPlayWhenReady(true));
    addDefaultListener("pause", event -> setPlayWhenReady(false));
    addDefaultListener("seekTo", this::seek);
    addDefaultListener("stop", event -> stop());
  }

  public Video getCurrentVideo() {
    return currentVideo;
  }

  public SurfaceView getRenderView() {
    return renderView;
  }

  /** The playhead in ms. */
  public long getPlayerCurrentPosition() {
    if (!playing) return basePosition;
    long position = basePosition + (SystemClock.uptimeMillis() - baseTime);
    long duration = duration();
    return duration > 0 ? Math.min(position, duration) : position;
  }

  /** The stand-in decodes no stream, so no metadata frame ever reaches the listener. */
  public void setTextInformationFrameListener(TextInformationFrameListener listener) {
  }

  /** True while the playhead advances. */
  public boolean isPlaying() {
    return playing;
  }

  /** Drops the video without events: the playhead stops at 0. */
  public void clear() {
    halt();
    currentVideo = null;
    basePosition = 0;
    ended = false;
  }

  /** Stops the clock and lets go of the player. */
  public void release() {
    halt();
    removeListeners();
  }

  /** Whether playback is on, whatever the video. */
  protected boolean getPlayWhenReady() {
    return playWhenReady;
  }

  protected void setPlayWhenReady(boolean playWhenReady) {
    this.playWhenReady = playWhenReady;
    updatePlaying();
  }

  /** Starts or stops the clock after playback was turned on or off, or the video changed. */
  protected void updatePlaying() {
    boolean shouldPlay = getPlayWhenReady() && currentVideo != null && !ended;
    if (shouldPlay == playing) return;
    if (shouldPlay) {
      baseTime = SystemClock.uptimeMillis();
      playing = true;
      scheduleProgress();
      eventEmitter.emit("didPlay", playheadProperties());
    } else {
      halt();
      eventEmitter.emit("didPause", playheadProperties());
    }
  }

  private void setSource(Video video, Source source) {
    halt();
    currentVideo = video;
    basePosition = 0;
    ended = false;
    Map<String, Object> properties = new HashMap<>();
    properties.put("video", video);
    properties.put("source", source);
    eventEmitter.emit("didSetSource", properties);
    updatePlaying();
  }

  private void seek(Event event) {
    if (currentVideo == null) return;
    long position = event.getLongProperty("seekPositionLong");
    long duration = duration();
    position = Math.max(0, duration > 0 ? Math.min(position, duration) : position);
    basePosition = position;
    baseTime = SystemClock.uptimeMillis();
    ended = false;
    Map<String, Object> properties = playheadProperties();
    properties.put("seekPosition", (int) position);
    properties.put("seekPositionLong", position);
    eventEmitter.emit("didSeekTo", properties);
    if (playing) {
      scheduleProgress();
    } else {
      updatePlaying();
    }
  }

  private void stop() {
    halt();
    setPlayWhenReady(false);
    basePosition = 0;
    ended = false;
    eventEmitter.emit("didStop", playheadProperties());
  }

  private void onProgress() {
    if (!playing) return;
    long position = getPlayerCurrentPosition();
    long duration = duration();
    eventEmitter.emit("progress", playheadProperties());
    if (!playing) return;
    if (duration > 0 && position >= duration) {
      halt();
      basePosition = duration;
      ended = true;
      eventEmitter.emit("completed", playheadProperties());
    } else {
      scheduleProgress();
    }
  }

  private void scheduleProgress() {
    handler.removeCallbacks(progressTask);
    long delay = PROGRESS_INTERVAL_MS;
    long duration = duration();
    if (duration > 0) delay = Math.max(0, Math.min(delay, duration - getPlayerCurrentPosition()));
    handler.postDelayed(progressTask, delay);
  }

  /** Stops the clock, keeping the playhead. */
  private void halt() {
    if (playing) basePosition = getPlayerCurrentPosition();
    playing = false;
    handler.removeCallbacks(progressTask);
  }

  private long duration() {
    return currentVideo == null ? -1 : currentVideo.getDurationLong();
  }

  private Map<String, Object> playheadProperties() {
    long position = getPlayerCurrentPosition();
    long duration = duration();
    Map<String, Object> properties = new HashMap<>();
    properties.put("video", currentVideo);
    properties.put("playheadPosition", (int) position);
    properties.put("playheadPositionLong", position);
    properties.put("duration", (int) duration);
    properties.put("durationLong", duration);
    return properties;
  }
}
