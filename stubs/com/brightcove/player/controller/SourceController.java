// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.controller;

import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;

/** Holds the selector the view uses to pick a video's source. */
public class SourceController {
  /** The player's own choice: the video's source (the app's videos have one). */
  private static final class DefaultSourceSelector implements SourceSelector {
    @Override
    public Source selectSource(Video video) throws NoSourceFoundException {
      for (SourceCollection collection : video.getSourceCollections().values()) {
        for (Source source : collection.getSources()) {
          return source;
        }
      }
      throw new NoSourceFoundException("The video has no source.");
    }
  }

  private SourceSelector sourceSelector = new DefaultSourceSelector();

  public SourceSelector getSourceSelector() {
    return sourceSelector;
  }

  public void setSourceSelector(SourceSelector sourceSelector) {
    this.sourceSelector = sourceSelector;
  }
}
