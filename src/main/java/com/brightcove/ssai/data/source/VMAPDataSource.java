/*
 * Returns nothing directly: the VMAP, or the failure, arrives through the callback.
 */
package com.brightcove.ssai.data.source;

import com.brightcove.iab.vmap.VMAP;

import java.net.URI;

/**
 * Where a VMAP document comes from.
 */
public interface VMAPDataSource {

    void getVMAP(URI uri, SSAICallback<VMAP> callback);
}
