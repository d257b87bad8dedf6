// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.event;

/** Names of player and ad events. */
public final class EventType {
  public static final String SEEK_TO = "seekTo";
  public static final String DID_SEEK_TO = "didSeekTo";
  public static final String DID_PLAY = "didPlay";
  public static final String DID_PAUSE = "didPause";
  public static final String COMPLETED = "completed";
  public static final String PROGRESS = "progress";
  public static final String START_AD = "startAd";
  public static final String END_AD = "endAd";
  public static final String START_COMPANION = "startCompanion";
  public static final String END_COMPANION = "endCompanion";
  public static final String AD_STARTED = "adStarted";
  public static final String AD_COMPLETED = "adCompleted";
  public static final String START_LINEAR = "startLinear";
  public static final String END_LINEAR = "endLinear";

  private EventType() {}
}
