// IAB VAST/VMAP model: outside code, not served. A VAST companion's StaticResource URL.
package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import java.net.URI;

public class StaticResource extends XppBase {

    public URI getTextAsUri() {
        return toUri(text());
    }
}
