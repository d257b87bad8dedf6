// IAB VAST/VMAP model: outside code, not served. What an AdSegment is built from: a group of ad breaks.
package com.brightcove.iab.vmap;

import java.util.List;

public interface AdWrappers {

    List<AdBreak> getAdWrappers();
}
