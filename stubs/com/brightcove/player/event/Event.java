// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.event;

import java.util.HashMap;
import java.util.Map;

/** One emitted event: its type and a mutable copy of the properties it was emitted with. */
public class Event {
  public String type;
  public Map<String, Object> properties;
  boolean propagationStopped;
  boolean defaultPrevented;

  public Event(String type, Map<String, ?> properties) {
    this.type = type;
    this.properties = properties == null ? new HashMap<>() : new HashMap<>(properties);
  }

  public String getType() {
    return type;
  }

  public Map<String, Object> getProperties() {
    return properties;
  }

  /** The property as an int, or -1 when the key is missing or not a number. */
  public int getIntegerProperty(String key) {
    Object value = properties.get(key);
    return value instanceof Number ? ((Number) value).intValue() : -1;
  }

  /** The property as a long, or -1 when the key is missing or not a number. */
  public long getLongProperty(String key) {
    Object value = properties.get(key);
    return value instanceof Number ? ((Number) value).longValue() : -1L;
  }

  /** The listeners after the current one do not get this event. */
  public void stopPropagation() {
    propagationStopped = true;
  }

  /** The player's own action for this event (such as the seek of a "seekTo") does not run. */
  public void preventDefault() {
    defaultPrevented = true;
  }
}
