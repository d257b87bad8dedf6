// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.edge;

import com.brightcove.player.network.HttpRequestConfig;

/**
 * The video catalog service of an account. This app never sets up an account catalog, so there is
 * no instance: {@link #getInstance()} answers null and callers report that.
 */
public class Catalog {
  private Catalog() {}

  public static Catalog getInstance() {
    return null;
  }

  public void findVideoByID(String videoId, HttpRequestConfig httpRequestConfig, VideoListener videoListener) {
    // This stub always throws, while the SDK's Catalog fetches the video and hands it to the
    // listener.
    throw new UnsupportedOperationException("No catalog service in this player");
  }

  public void findVideoByReferenceID(String referenceId, HttpRequestConfig httpRequestConfig, VideoListener videoListener) {
    throw new UnsupportedOperationException("No catalog service in this player");
  }
}
