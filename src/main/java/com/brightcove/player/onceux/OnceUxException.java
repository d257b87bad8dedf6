/*
 * A checked exception, so callers must catch or declare it; the two-argument form keeps the
 * underlying failure as its cause.
 */
package com.brightcove.player.onceux;

/**
 * A VMAP that cannot be made into a timeline.
 */
public class OnceUxException extends Exception {

    public OnceUxException(String message) {
        super(message);
    }

    public OnceUxException(String message, Throwable cause) {
        super(message, cause);
    }
}
