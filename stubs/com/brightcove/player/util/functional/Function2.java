// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.util.functional;

/** A function of two arguments. */
public interface Function2<A, B, R> {
  R apply(A first, B second);
}
