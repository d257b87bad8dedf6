// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.metadata;

/** Receives the text frames of the stream's timed metadata. */
public interface TextInformationFrameListener {
  /** Receives nothing: set it to stop frame handling. */
  TextInformationFrameListener DISABLED = (frame, presentationTimeUs) -> { };

  void onTextInformationFrame(TextInformationFrame frame, long presentationTimeUs);
}
