// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.controller;

import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;

/** Holds the selector the view uses to pick a video's source. */
public class SourceController {
  /** The player's own choice: an HLS source, else a DASH source, else any source. */
  private static final class DefaultSourceSelector implements SourceSelector {
    @Override
    public Source selectSource(Video video) throws NoSourceFoundException {
      Source any = null;
      for (DeliveryType type : new DeliveryType[] {DeliveryType.HLS, DeliveryType.DASH}) {
        SourceCollection collection = video.getSourceCollections().get(type);
        if (collection != null && !collection.getSources().isEmpty()) {
          return collection.getSources().iterator().next();
        }
      }
      for (SourceCollection collection : video.getSourceCollections().values()) {
        if (!collection.getSources().isEmpty()) {
          any = collection.getSources().iterator().next();
          break;
        }
      }
      if (any == null) throw new NoSourceFoundException("The video has no source.");
      return any;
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
