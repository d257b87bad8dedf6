// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Dispatches events to listeners in the order they were registered; a listener for "*" gets every
 * event. After the listeners, the player's own action for the event runs unless a listener called
 * {@link Event#preventDefault()}; {@link Event#stopPropagation()} skips the remaining listeners.
 */
public class EventEmitter {
  private static final String ANY = "*";

  private static final class Registration {
    final int token;
    final String type;
    final EventListener listener;
    final boolean once;

    Registration(int token, String type, EventListener listener, boolean once) {
      this.token = token;
      this.type = type;
      this.listener = listener;
      this.once = once;
    }
  }

  private final List<Registration> listeners = new ArrayList<>();
  private final List<Registration> defaultListeners = new ArrayList<>();
  private int nextToken = 1;

  public int on(String type, EventListener listener) {
    return register(listeners, type, listener, false);
  }

  public int once(String type, EventListener listener) {
    return register(listeners, type, listener, true);
  }

  public void emit(String type) {
    emit(type, Collections.<String, Object>emptyMap());
  }

  public void emit(String type, Map<String, ?> properties) {
    Event event = new Event(type, properties);
    for (Registration registration : matching(listeners, type)) {
      if (!listeners.contains(registration)) continue;
      if (registration.once) listeners.remove(registration);
      registration.listener.processEvent(event);
      if (event.propagationStopped) break;
    }
    if (event.defaultPrevented) return;
    for (Registration registration : matching(defaultListeners, type)) {
      if (defaultListeners.contains(registration)) registration.listener.processEvent(event);
    }
  }

  /** Registers the player's own action for an event type. */
  int onDefault(String type, EventListener listener) {
    return register(defaultListeners, type, listener, false);
  }

  /** Removes the listener registered under this token. */
  void off(int token) {
    removeToken(listeners, token);
    removeToken(defaultListeners, token);
  }

  private synchronized int register(List<Registration> list, String type, EventListener listener, boolean once) {
    int token = nextToken++;
    list.add(new Registration(token, type, listener, once));
    return token;
  }

  private static List<Registration> matching(List<Registration> list, String type) {
    List<Registration> result = new ArrayList<>();
    for (Registration registration : list) {
      if (registration.type.equals(type) || registration.type.equals(ANY)) result.add(registration);
    }
    return result;
  }

  private static void removeToken(List<Registration> list, int token) {
    for (int i = 0; i < list.size(); i++) {
      if (list.get(i).token == token) {
        list.remove(i);
        return;
      }
    }
  }
}
