// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.data;

import java.util.NoSuchElementException;

/** A value that may be absent; null means absent. */
public class Optional<T> {
  private final T value;

  public Optional(T value) {
    this.value = value;
  }

  public static <T> Optional<T> empty() {
    return new Optional<>(null);
  }

  public boolean isPresent() {
    return value != null;
  }

  public T get() {
    if (value == null) throw new NoSuchElementException("No value present");
    return value;
  }
}
