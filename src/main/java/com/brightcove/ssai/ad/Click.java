/*
 * Every click carries an id, a type that says how its URI is used, and the URI.
 */
package com.brightcove.ssai.ad;

import java.net.URI;

/**
 * A click-through, click-tracking or custom click URL.
 */
public interface Click {

    enum Type {
        CLICK_THROUGH, CLICK_TRACKING, CUSTOM_CLICK
    }

    String getId();

    Type getType();

    URI getURI();
}
