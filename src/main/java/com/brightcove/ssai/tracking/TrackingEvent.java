package com.brightcove.ssai.tracking;

import java.net.URI;

/**
 * An object representing a tracking event, whose URI is fired when the event is hit.
 *
 * @param <T>
 * The type representing the raw source tracking object.
 */
public class TrackingEvent<T> {

    /**
     * Long.MIN_VALUE marks an untimed event. Any real offset, including negative ones, compares
     * unequal to it.
     */
    public static final long INVALID_OFFSET = Long.MIN_VALUE;

    private final URI mUri;
    private final long mOffset;
    private final T mRawTracking;

    private TrackingEvent(URI uri, long offsetMs, T rawTracking) {
        this.mUri = uri;
        this.mOffset = offsetMs;
        this.mRawTracking = rawTracking;
    }

    /**
     * Create an instance of a {@link TrackingEvent} instance.
     *
     * @param uri
     * The uri which should be fired when this event is hit.
     * @param rawTracking
     * The instance of the raw tracking item associated with this tracking event.
     * @return An instance of {@link TrackingEvent}.
     */
    public static <T> TrackingEvent create(URI uri, T rawTracking) {
        // Events from this factory are untimed. getOffset returns INVALID_OFFSET for them.
        return new TrackingEvent<>(uri, INVALID_OFFSET, rawTracking);
    }

    /**
     * Create an instance of a {@link TrackingEvent} instance.
     *
     * @param uri
     * The uri which should be fired when this event is hit.
     * @param offsetMs
     * The millisecond offset of the tracking event if this is a timed event.
     * @param rawTracking
     * The instance of the raw tracking item associated with this tracking event.
     * @return An instance of {@link TrackingEvent}.
     */
    public static <T> TrackingEvent create(URI uri, long offsetMs, T rawTracking) {
        return new TrackingEvent<>(uri, offsetMs, rawTracking);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // The getClass comparison means a subclass instance never equals a TrackingEvent, which
        // keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TrackingEvent that = (TrackingEvent) o;

        // Equality needs the same offset, URI and raw tracking object. The same URI at two offsets
        // gives two distinct events.
        if (mOffset != that.mOffset) {
            return false;
        }
        if (mUri != null ? !mUri.equals(that.mUri) : that.mUri != null) {
            return false;
        }

        return mRawTracking != null ? mRawTracking.equals(that.mRawTracking) :
                that.mRawTracking == null;

    }

    /**
     * Returns the offset associated with this tracking event; otherwise, {@link
     * TrackingEvent#INVALID_OFFSET} if the tracking event does not represent a timed tracking
     * event.
     *
     * @return The offset, in milliseconds, associated with this tracking event.
     */
    public long getOffset() {
        return mOffset;
    }

    /**
     * Returns the actual raw tracking event.
     *
     * @return The raw tracking event associated with this {@link TrackingEvent} wrapper.
     */
    public T getRawEvent() {
        return mRawTracking;
    }

    /**
     * The tracking event tracking URI associated with this event.
     *
     * @return The tracking URI associated with this event.
     */
    public URI getUri() {
        return mUri;
    }

    @Override
    public int hashCode() {
        // This must stay consistent with equals. It uses the same three fields, with null mapped
        // to 0.
        int result = mUri != null ? mUri.hashCode() : 0;
        // This folds the 64-bit offset into 32 bits, as Long.hashCode does. For example, 5000
        // gives 5000, and INVALID_OFFSET gives Integer.MIN_VALUE.
        result = 31 * result + (int) (mOffset ^ (mOffset >>> 32));
        result = 31 * result + (mRawTracking != null ? mRawTracking.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TrackingEvent{" +
                "mUri=" + mUri +
                ", mOffset=" + mOffset +
                ", mRawTracking=" + mRawTracking +
                '}';
    }
}
