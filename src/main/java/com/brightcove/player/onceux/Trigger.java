/*
 * TriggerImpl implements this and adds a binding getter.
 */
package com.brightcove.player.onceux;

/**
 * A timed trigger at a stitched position.
 */
public interface Trigger {

    TriggerType getType();

    int getStitchedPosition();
}
