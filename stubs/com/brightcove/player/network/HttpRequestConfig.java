// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.network;

import java.util.HashMap;
import java.util.Map;

/** Extra request headers for the player's catalog requests. */
public class HttpRequestConfig {
  private static final HttpRequestConfig instance = new HttpRequestConfig();
  private final Map<String, String> headers = new HashMap<>();

  /** The shared config of the player. */
  public static HttpRequestConfig getInstance() {
    return instance;
  }

  /** A config without headers. */
  public static HttpRequestConfig empty() {
    return new HttpRequestConfig();
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof HttpRequestConfig && headers.equals(((HttpRequestConfig) other).headers);
  }

  @Override
  public int hashCode() {
    return headers.hashCode();
  }
}
