// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.display;

import android.content.Context;
import android.view.SurfaceView;
import com.brightcove.player.event.EventEmitter;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

/**
 * The playing part with a real ExoPlayer, drawing on the render view. No media is given to the
 * ExoPlayer (nothing is decoded): its playWhenReady is the "playback on" of the playhead, so
 * setting it directly starts or stops the playhead like "play" and "pause" do.
 */
public class ExoPlayerVideoDisplayComponent extends VideoDisplayComponent {
  private final ExoPlayer exoPlayer;

  public ExoPlayerVideoDisplayComponent(Context context, SurfaceView renderView, EventEmitter eventEmitter) {
    super(renderView, eventEmitter);
    exoPlayer = new ExoPlayer.Builder(context).build();
    exoPlayer.setVideoSurfaceView(renderView);
    exoPlayer.addListener(new Player.Listener() {
      @Override
      public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        updatePlaying();
      }
    });
  }

  public ExoPlayer getExoPlayer() {
    return exoPlayer;
  }

  @Override
  protected boolean getPlayWhenReady() {
    return exoPlayer.getPlayWhenReady();
  }

  @Override
  protected void setPlayWhenReady(boolean playWhenReady) {
    exoPlayer.setPlayWhenReady(playWhenReady);
    updatePlaying();
  }

  @Override
  public void release() {
    super.release();
    exoPlayer.release();
  }
}
