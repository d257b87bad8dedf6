// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.controller;

import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;

/** Picks the first HLS source. */
public class HlsSourceSelector implements SourceSelector {
  @Override
  public Source selectSource(Video video) throws NoSourceFoundException {
    SourceCollection collection = video.getSourceCollections().get(DeliveryType.HLS);
    if (collection != null) {
      for (Source source : collection.getSources()) {
        return source;
      }
    }
    throw new NoSourceFoundException("The video has no HLS source.");
  }
}
