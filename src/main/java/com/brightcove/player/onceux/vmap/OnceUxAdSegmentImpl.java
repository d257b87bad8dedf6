/*
 * Wraps a list of ad breaks so it can be passed wherever AdWrappers is expected.
 */
package com.brightcove.player.onceux.vmap;

import com.brightcove.iab.vmap.AdBreak;
import com.brightcove.iab.vmap.AdWrappers;

import java.util.List;

/**
 * The ad breaks of one ad segment, as an AdSegment takes them.
 */
public class OnceUxAdSegmentImpl implements AdWrappers {

    private final List<AdBreak> adBreaks;

    public OnceUxAdSegmentImpl(List<AdBreak> adBreaks) {
        this.adBreaks = adBreaks;
    }

    @Override
    public List<AdBreak> getAdWrappers() {
        // Returns the same list object given to the constructor, so later changes to that list
        // show through.
        return adBreaks;
    }
}
