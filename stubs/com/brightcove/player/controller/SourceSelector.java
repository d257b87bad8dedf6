// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.controller;

import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;

/** Picks the source of a video that the player plays. */
public interface SourceSelector {
  Source selectSource(Video video) throws NoSourceFoundException;
}
