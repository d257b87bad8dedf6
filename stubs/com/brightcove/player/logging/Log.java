// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.logging;

/** Error log lines, written to the platform log. */
public final class Log {
  private Log() {}

  public static void e(String tag, String message) {
    android.util.Log.e(tag, message);
  }

  public static void e(String tag, String message, Throwable throwable) {
    android.util.Log.e(tag, message, throwable);
  }
}
