/*
 * A subtype of NoSourceFoundException, so code that catches that type also catches this one.
 */
package com.brightcove.ssai.exception;

import com.brightcove.player.controller.NoSourceFoundException;

/**
 * The selected Source has no "vmap" property.
 */
public class NoVMAPSourceFoundException extends NoSourceFoundException {

    public NoVMAPSourceFoundException(String message) {
        super(message);
    }
}
