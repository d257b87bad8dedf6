// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.controller;

/** Playback settings of the view: whether ads are disabled. */
public class PlaybackController {
  private boolean adsDisabled;

  public boolean isAdsDisabled() {
    return adsDisabled;
  }

  public void setAdsDisabled(boolean adsDisabled) {
    this.adsDisabled = adsDisabled;
  }
}
