// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.util;

import java.util.HashMap;
import java.util.Map;

/** Error messages by key. */
public final class ErrorUtil {
  private static final Map<String, String> messages = new HashMap<>();

  static {
    messages.put("videoRequired", "A Video is required.");
  }

  private ErrorUtil() {}

  /** The message for the key, or the key itself when there is none. */
  public static String getMessage(String key) {
    String message = messages.get(key);
    return message == null ? key : message;
  }
}
