// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.controller;

/** No source of a video can be played. */
public class NoSourceFoundException extends Exception {
  public NoSourceFoundException() {
    super();
  }

  public NoSourceFoundException(String message) {
    super(message);
  }
}
