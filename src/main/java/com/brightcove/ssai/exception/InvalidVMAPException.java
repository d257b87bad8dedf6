/*
 * Unchecked, so methods can throw it without declaring it.
 */
package com.brightcove.ssai.exception;

/**
 * A VMAP that cannot be mapped to an SSAI timeline.
 */
public class InvalidVMAPException extends RuntimeException {

    public InvalidVMAPException(String message) {
        super(message);
    }
}
