/*
 * Factory methods that build BaseCreativeType instances tagged as either COMPANION or LINEAR,
 * passing the given positions, skip offset, tracking map, clicks and raw object straight through.
 */
package com.brightcove.ssai.ad;

import com.brightcove.player.util.collection.Multimap;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.net.URI;

class CreativeTypes {
  private CreativeTypes() {}
  /**
   * A companion carries its own resource URI, while its positions and skip offset are those of the
   * linear it accompanies.
   */
  static <T> CreativeType createCompanion(long absoluteStart,
                                          long absoluteEnd,
                                          long skipOffset,
                                          URI uri,
                                          Multimap<TrackingType, TrackingEvent> trackingEvents,
                                          CreativeClicks clicks,
                                          T rawValue) {
    return new BaseCreativeType<>(Ad.Type.COMPANION, absoluteStart, absoluteEnd, skipOffset, uri, trackingEvents,
                                  clicks, rawValue);
  }

  /**
   * Linear creatives are given a null URI here; only companions carry one.
   */
  static <T> CreativeType createLinear(long absoluteStart,
                                       long absoluteEnd,
                                       long skipOffset,
                                       Multimap<TrackingType, TrackingEvent> trackingEvents,
                                       CreativeClicks clicks,
                                       T rawValue) {
    return new BaseCreativeType<>(Ad.Type.LINEAR, absoluteStart, absoluteEnd,
                                  skipOffset, null, trackingEvents, clicks, rawValue);
  }
}
