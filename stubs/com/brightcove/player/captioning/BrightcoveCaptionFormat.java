// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.captioning;

/** The MIME type and language of a caption file. */
public class BrightcoveCaptionFormat {
  public final String type;
  public final String language;

  private BrightcoveCaptionFormat(String type, String language) {
    this.type = type;
    this.language = language;
  }

  public static BrightcoveCaptionFormat createCaptionFormat(String type, String language) {
    return new BrightcoveCaptionFormat(type, language);
  }
}
