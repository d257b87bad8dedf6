/*
 * onSeekTo takes a relative position; onSeekEnd takes nothing.
 */
package com.brightcove.ssai.seek;

/**
 * Told of the seeks that the SeekManager intercepts.
 */
public interface SeekListener {

    void onSeekTo(long relativePosition);

    void onSeekEnd();
}
