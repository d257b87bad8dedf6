// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.model;

import java.util.Locale;

/** How a source is delivered. */
public enum DeliveryType {
  HLS,
  DASH,
  UNKNOWN;

  /** The type whose name matches, ignoring case; UNKNOWN for null or any other name. */
  public static DeliveryType getDeliveryTypeByName(String name) {
    if (name == null) return UNKNOWN;
    for (DeliveryType type : values()) {
      if (type.name().equals(name.toUpperCase(Locale.ROOT))) return type;
    }
    return UNKNOWN;
  }
}
