// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.captioning;

/** The view's captions: whether captions show, and in which language. */
public class ClosedCaptioningController {
  public boolean enabled;
  public String locale;
}
