// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.event;

/** Receives the events of an {@link EventEmitter}. */
public interface EventListener {
  void processEvent(Event event);
}
