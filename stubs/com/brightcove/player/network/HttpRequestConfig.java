// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.network;

/** Settings of the player's catalog requests; the stand-in has none to set, so every config is empty. */
public class HttpRequestConfig {
  private static final HttpRequestConfig instance = new HttpRequestConfig();

  /** The shared config of the player. */
  public static HttpRequestConfig getInstance() {
    return instance;
  }

  /** An empty config. */
  public static HttpRequestConfig empty() {
    return new HttpRequestConfig();
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof HttpRequestConfig;
  }

  @Override
  public int hashCode() {
    return 0;
  }
}
