/*
 * hasError tells which half applies: the three error getters, or the timeline and its VMAP
 * binding.
 */
package com.brightcove.player.onceux;

import com.brightcove.iab.impl.XppBase;

/**
 * The result of a VMAP fetch: the timeline built from it, or the error that stopped it.
 */
public interface AdResponse {

    Exception getErrorException();

    String getErrorMessage();

    String getErrorUrl();

    Timeline getTimeline();

    XppBase getBinding();

    boolean hasError();
}
