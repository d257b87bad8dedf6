// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.display;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.EventEmitter;

/**
 * Keeps the still image shown before a video plays: "setVideoStill" (property "videoStill") sets
 * it and emits "didSetVideoStill"; "removeVideoStill" clears it and emits "didRemoveVideoStill".
 */
public class VideoStillDisplayComponent extends AbstractComponent {
  public Object videoStill;

  public VideoStillDisplayComponent(EventEmitter eventEmitter) {
    super(eventEmitter, VideoStillDisplayComponent.class);
    addListener("setVideoStill", event -> {
      videoStill = event.properties.get("videoStill");
      eventEmitter.emit("didSetVideoStill", event.properties);
    });
    addListener("removeVideoStill", event -> {
      videoStill = null;
      eventEmitter.emit("didRemoveVideoStill");
    });
  }
}
