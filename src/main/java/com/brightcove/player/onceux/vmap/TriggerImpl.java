/*
 * Immutable: all fields are final and set once in the constructor. getBinding is not part of
 * Trigger, so code holding only a Trigger must cast to TriggerImpl to reach the binding.
 */
package com.brightcove.player.onceux.vmap;

import com.brightcove.iab.impl.XppBase;
import com.brightcove.player.onceux.Trigger;
import com.brightcove.player.onceux.TriggerType;

/**
 * A trigger with the VMAP binding it fires for.
 */
public class TriggerImpl implements Trigger {

    private final XppBase binding;
    private final TriggerType type;
    private final int stitchedPosition;

    public TriggerImpl(XppBase binding, TriggerType type, int stitchedPosition) {
        this.binding = binding;
        this.type = type;
        this.stitchedPosition = stitchedPosition;
    }

    public XppBase getBinding() {
        return binding;
    }

    @Override
    public TriggerType getType() {
        return type;
    }

    @Override
    public int getStitchedPosition() {
        return stitchedPosition;
    }
}
