// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.display;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.EventEmitter;

/** The part that shows a still image before a video plays; the stand-in shows none. */
public class VideoStillDisplayComponent extends AbstractComponent {
  public VideoStillDisplayComponent(EventEmitter eventEmitter) {
    super(eventEmitter, VideoStillDisplayComponent.class);
  }
}
