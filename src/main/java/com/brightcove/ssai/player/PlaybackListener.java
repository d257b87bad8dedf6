/*
 * Each of the three events passes the playhead position as a long.
 */
package com.brightcove.ssai.player;

/**
 * Told of the player's playback state, with the playhead position in milliseconds.
 */
public interface PlaybackListener {

    void onComplete(long position);

    void onPlay(long position);

    void onPause(long position);
}
