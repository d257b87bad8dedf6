package com.brightcove.ssai.timeline;

import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.block.TimelineBlock;

import java.util.List;

/**
 * Represents a timeline structure that holds summary information about all the ad content when
 * available, including absolute and relative positions.
 */
public interface Timeline {

    /**
     * Microseconds per millisecond. VMAP lengths are divided by it with integer division, so 2500
     * µs becomes 2 ms.
     */
    long MILLISECONDS_IN_MICROS = 1000;

    /**
     * Mutates the timeline structure based on the internal dynamic values kept if possible.
     * @param newAdPod the new ad pod object
     */
    default void notifyTimedAdPodFound(final AdPod newAdPod) {
    }

    /**
     * Resets the timeline to its initial state if possible.
     */
    default void reset() {
    }

    /**
     * Updates the timeline based on a new player window configuration if possible.
     * @param start the start of the playable window
     * @param end the end of the playable window
     */
    default void updatePlayableWindow(final long start, final long end) {
    }

    /**
     * Converts the content playhead position to its absolute position in the timeline.
     *
     * @param contentPlayheadPositionMS  the content playhead position
     * @return the absolute playhead position or -1 if it can not determine it
     */
    long getAbsolutePlayheadPosition(long contentPlayheadPositionMS);

    /**
     * Retrieves the relative positions of the ads in the timeline
     * @return a list of ad marker positions
     */
    List<Long> getAdMarkerPositions();

    /**
     * Finds {@link AdPod} that is whether present at selected position or null if absent
     *
     * @param position position in milliseconds
     * @return the ad pod at the given position or null
     */
    AdPod getAdPodAt(long position);

    /**
     * Retrieves a list with all the ad pods that exists in the timeline
     * @return a list with the ad pods
     */
    List<AdPod> getAdPods();

    /**
     * Returns the total content length in milliseconds
     * @return the content length
     */
    long getContentLength();

    /**
     * Retrieves the content playhead position in this timeline.
     * @param currentPlayheadPosition the absolute playhead position
     * @return the content playhead position
     */
    long getContentPlayheadPosition(long currentPlayheadPosition);

    /**
     * Retrieves the relative playhead position in this timeline
     * @param currentPlayheadPosition the absolute playhead position
     * @return the relative playhead position
     */
    long getRelativePlayheadPosition(long currentPlayheadPosition);

    /**
     * Finds {@link TimelineBlock} that is whether present at selected position or null if absent
     *
     * @param position in milliseconds
     * @return timeline block at the given position in this timeline
     */
    TimelineBlock getTimelineBlockAt(long position);

    /**
     * Retrieves the total timeline length in milliseconds
     * @return the total length
     */
    long getTotalLength();

    /**
     * Retrieves the timeline type if possible
     * @return the instance type
     */
    Type getType();

    /**
     * Verifies if the current playhead position is associated to an ad block or not.
     * @param currentPlayheadPosition  current playhead position
     * @return true if it belongs to an ad block, false otherwise
     */
    boolean isPlayingAd(long currentPlayheadPosition);

    /**
     * Defines the method to create a timeline instance. It supports two implementations: StaticTimeLine
     * (backed by a fixed provided VMAP) for VOD asset types and DynamicTimeline (backed by dynamically
     * added {@link AdPod} objects) for live assets.
     */
    enum Type {
        /**
         * STATIC is built once from the VMAP ad breaks. DYNAMIC starts as one content block and
         * changes through notifyTimedAdPodFound, updatePlayableWindow and reset. Positions are
         * milliseconds in both.
         */
        STATIC,
        DYNAMIC
    }

}
