/*
 * Carries the tracking events that failed to fire. Equality and hash code depend only on that
 * list, so two instances with equal lists compare equal.
 */
package com.brightcove.ssai.exception;

import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.List;

/**
 * An error while trying to fire a tracking events.
 */
public class TrackingException extends Exception {

    private final List<TrackingEvent> failedUris;

    public TrackingException(List<TrackingEvent> failedUris) {
        this.failedUris = failedUris;
    }

    /**
     * A null list equals only another null list. Any other message or cause is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TrackingException that = (TrackingException) o;

        return failedUris != null ? failedUris.equals(that.failedUris) :
                that.failedUris == null;

    }

    @Override
    public int hashCode() {
        return failedUris != null ? failedUris.hashCode() : 0;
    }

    public List<TrackingEvent> getFailedTrackingEvents() {
        return failedUris;
    }

    /**
     * Returns false both for a null list and for an empty one.
     */
    public boolean hasFailedUris() {
        return failedUris != null && !failedUris.isEmpty();
    }
}
