// IAB VAST/VMAP model: outside code, not served. A group of ad breaks played back to back.
package com.brightcove.iab.vmap;

import com.brightcove.iab.impl.XppBase;

import java.util.List;

public class AdSegment extends XppBase {

    private final AdWrappers mAdWrappers;

    public AdSegment(AdWrappers adWrappers) {
        mAdWrappers = adWrappers;
    }

    public List<AdBreak> getAdWrappers() {
        return mAdWrappers.getAdWrappers();
    }
}
