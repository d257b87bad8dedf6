// IAB VAST/VMAP model: outside code, not served. A VAST Impression URL.
package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import java.net.URI;

public class Impression extends XppBase {

    public URI getTextAsUri() {
        return toUri(text());
    }
}
