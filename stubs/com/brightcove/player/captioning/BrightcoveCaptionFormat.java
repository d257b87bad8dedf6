// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.captioning;

/** The format of a caption file; the stand-in renders no captions, so it keeps nothing of it. */
public class BrightcoveCaptionFormat {
  private BrightcoveCaptionFormat() {}

  public static BrightcoveCaptionFormat createCaptionFormat(String type, String language) {
    // This stub ignores type and language, while the SDK's caption format keeps both.
    return new BrightcoveCaptionFormat();
  }
}
