// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.view;

import android.content.Context;
import com.brightcove.player.display.ExoPlayerVideoDisplayComponent;
import com.brightcove.player.display.VideoDisplayComponent;
import com.brightcove.player.event.EventEmitter;

/** The player view whose playing part holds a real ExoPlayer. */
public class BrightcoveExoPlayerVideoView extends BaseVideoView {
  public BrightcoveExoPlayerVideoView(Context context) {
    super(context);
  }

  @Override
  protected VideoDisplayComponent createVideoDisplay(EventEmitter eventEmitter) {
    return new ExoPlayerVideoDisplayComponent(getContext(), getRenderView(), eventEmitter);
  }
}
