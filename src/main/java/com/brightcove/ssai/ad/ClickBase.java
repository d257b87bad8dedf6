/*
 * Immutable click that holds its type, id and target URI.
 */
package com.brightcove.ssai.ad;

import android.text.TextUtils;

import java.net.URI;

/**
 * Basic click metaphor class.
 */

class ClickBase implements Click {
    private Type mClickType;
    private String mId;
    private URI mClickThroughUri;

    ClickBase(Type type, String id, URI clickThroughUri) {
        mClickType = type;
        // Null and empty ids both become an empty string, so getId never returns null.
        mId = TextUtils.isEmpty(id) ? "" : id;
        mClickThroughUri = clickThroughUri;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public Type getType() {
        return mClickType;
    }

    @Override
    public URI getURI() {
        return mClickThroughUri;
    }
}
