// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.model;

import java.util.LinkedHashSet;
import java.util.Set;

/** The sources of one delivery type. */
public class SourceCollection {
  private final Set<Source> sources = new LinkedHashSet<>();

  public SourceCollection(Source source) {
    sources.add(source);
  }

  public Set<Source> getSources() {
    return sources;
  }
}
