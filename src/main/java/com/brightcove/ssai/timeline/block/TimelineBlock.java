package com.brightcove.ssai.timeline.block;

import com.brightcove.ssai.ad.AdPod;

/**
 * A timeline block represents either a portion of ad content or regular content. It contains
 * information such as the duration and the starting position of the block relative to the
 * overall timeline.
 */
public interface TimelineBlock {

    /**
     * Gets the absolute offset (i.e. in the timeline) of this block in milliseconds.
     *
     * @return The absolute offset of this block in milliseconds.
     */
    long getAbsoluteOffset();

    /**
     * Gets the associated {@link AdPod} instance, if any, associated with this instance.
     *
     * @return The ad pod associated with this instance.
     */
    AdPod getAdPod();

    /**
     * Gets the duration of this block in milliseconds.
     *
     * @return The duration of this block in milliseconds.
     */
    long getDuration();

    /**
     * Gets the relative offset (i.e. in the ad pod) of this block in milliseconds.
     *
     * @return The offset, in milliseconds, of this block relative to the ad pod.
     */
    long getRelativeOffset();

    /**
     * Whether this block represents an ad or content.
     *
     * @return {@code true} if this block represents an ad; false, if it represents content.
     */
    boolean isAd();

    /**
     * Whether or not the properties associated with this block can be updated; returns
     * {@code false}, by default.
     *
     * @return {@code true} if any property associated with this instance is changeable; return,
     * {@code false} otherwise.
     */
    default boolean isDynamic() {
        // Every update method below does nothing by default. An implementation that reports itself
        // as dynamic must also override the updates it supports, or those calls will have no
        // effect. Callers can use isDynamic to tell whether an update will take effect. Calls on a
        // non-dynamic block are ignored without an exception, so a caller cannot detect a dropped
        // update.
        return false;
    }

    /**
     * Update the absolute offset associated with this timeline block. A block must be dynamic
     * in order to update this property of a block.
     *
     * @param offsetMs
     * The absolute offset in milliseconds.
     */
    default void updateAbsoluteOffset(long offsetMs) {

    }

    /**
     * Update the ad pod associated with this timeline block. A block must be dynamic in order to
     * update its properties.
     *
     * @param adPod {@link AdPod} instance representing the active AdPod.
     */
    default void updateAdPod(AdPod adPod) {

    }

    /**
     * Update the duration of this block in milliseconds. The block must be dynamic in order to
     * update this property.
     *
     * @param durationMs
     * The duration of this block in milliseconds.
     */
    default void updateDuration(long durationMs) {

    }

    /**
     * Update the relative offset associated with this timeline block. A block must be dynamic
     * in order to update this property of a block.
     *
     * @param offsetMs
     * The relative offset in milliseconds.
     */
    default void updateRelativeOffset(long offsetMs) {

    }
}
