/*
 * Callback for each span the playhead covers between two ticks.
 */
package com.brightcove.ssai.timeline.ticker;

/**
 * Receives each forward move of the playhead, in milliseconds.
 */
public interface TickerObserver {

    void onTick(long from, long to);
}
