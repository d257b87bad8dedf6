// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.util.collection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A map from a key to a list of values; an absent key reads as an empty list. */
public class Multimap<K, V> {
  private final Map<K, List<V>> map = new LinkedHashMap<>();

  public void put(K key, V value) {
    List<V> values = map.get(key);
    if (values == null) {
      values = new ArrayList<>();
      map.put(key, values);
    }
    values.add(value);
  }

  public List<V> get(K key) {
    List<V> values = map.get(key);
    return values == null ? new ArrayList<>() : values;
  }
}
