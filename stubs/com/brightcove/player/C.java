// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player;

/** Player-wide settings. */
public final class C {
  /** User-Agent header the player's HTTP requests send; null leaves the platform default. */
  public static String HTTP_USER_AGENT = null;

  private C() {}
}
