// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A part of the player that listens to and emits events on one emitter, and can drop its listeners. */
public class AbstractComponent {
  private static final class Added {
    final String type;
    final int token;

    Added(String type, int token) {
      this.type = type;
      this.token = token;
    }
  }

  protected EventEmitter eventEmitter;
  private final List<Added> added = new ArrayList<>();

  public AbstractComponent(EventEmitter eventEmitter, Class<?> componentClass) {
    this.eventEmitter = eventEmitter;
  }

  public AbstractComponent(EventEmitter eventEmitter) {
    this(eventEmitter, null);
  }

  public EventEmitter getEventEmitter() {
    return eventEmitter;
  }

  public int addListener(String type, EventListener listener) {
    return remember(type, eventEmitter.on(type, listener));
  }

  public int addOnceListener(String type, EventListener listener) {
    return remember(type, eventEmitter.once(type, listener));
  }

  /** Registers the player's own action for an event type (skipped when a listener prevents the default). */
  protected int addDefaultListener(String type, EventListener listener) {
    return remember(type, eventEmitter.onDefault(type, listener));
  }

  /** Removes the listeners this component added for the type. */
  public void removeListener(String type) {
    Iterator<Added> iterator = added.iterator();
    while (iterator.hasNext()) {
      Added entry = iterator.next();
      if (entry.type.equals(type)) {
        eventEmitter.off(entry.token);
        iterator.remove();
      }
    }
  }

  /** Removes every listener this component added. */
  public void removeListeners() {
    for (Added entry : added) {
      eventEmitter.off(entry.token);
    }
    added.clear();
  }

  private int remember(String type, int token) {
    added.add(new Added(type, token));
    return token;
  }
}
