// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.edge;

import com.brightcove.player.model.Video;

/** Receives a video found in the catalog. */
public abstract class VideoListener {
  public abstract void onVideo(Video video);
}
