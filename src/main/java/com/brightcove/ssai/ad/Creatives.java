/*
 * Static helpers for building an ad Creative, either by running a mapping function on raw
 * creatives or by wrapping an already mapped CreativeType together with its companions.
 */
package com.brightcove.ssai.ad;

import com.brightcove.player.util.functional.Function2;
import com.brightcove.ssai.exception.InvalidVMAPException;

import java.util.List;

class Creatives {
  private Creatives() {}
  /**
   * Applies the factory to the raw creatives, with absoluteStartPosition as its Long argument.
   */
  static <T> Creative create(long absoluteStartPosition, List<T> creatives, Function2<List<T>, Long, Creative>
          creativeFactory) throws InvalidVMAPException {
    return creativeFactory.apply(creatives, absoluteStartPosition);
  }
  /**
   * Wraps the main creative type and its companion list in a CreativeBase, exactly as
   * CreativeMapper.apply produces them.
   */
  static Creative<?> create(CreativeType<?> creativeType, List<CreativeType<?>> companionAdCreativeList) {
    return new CreativeBase<>(creativeType, companionAdCreativeList);
  }
}
