// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.analytics;

/** The account and destination the player reports its analytics under. */
public class Analytics {
  private String account;
  private String destination;

  public String getAccount() {
    return account;
  }

  public void setAccount(String account) {
    this.account = account;
  }

  public String getDestination() {
    return destination;
  }

  public void setDestination(String destination) {
    this.destination = destination;
  }
}
