// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.metadata;

/** A text frame of timed stream metadata (ID3 TXXX-style). */
public class TextInformationFrame {
  public String value;
}
