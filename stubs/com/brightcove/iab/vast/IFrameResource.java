// IAB VAST/VMAP model: outside code, not served. A VAST companion's IFrameResource URL.
package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

public class IFrameResource extends XppBase {

    /**
     * @return the URL as written.
     */
    public String getText() {
        return text();
    }
}
