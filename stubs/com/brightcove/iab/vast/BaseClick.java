// IAB VAST/VMAP model: outside code, not served. A VAST click URL with its id.
package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import java.net.URI;

public abstract class BaseClick extends XppBase {

    public String getId() {
        return property("id");
    }

    public URI getTextAsUri() {
        return toUri(text());
    }
}
