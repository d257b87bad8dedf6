/*
 * Package-private, so only the ad package sees it. Here TrackingType is the package's
 * creative-level enum, since Creative declares no nested enum of that name. Linear and companion
 * tracking events are fetched separately.
 */
package com.brightcove.ssai.ad;

import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.List;

/**
 * A linear creative together with its companions.
 *
 * @param <T> the type of the raw values
 */
interface Creative<T> {

    long getAbsoluteEndPosition();

    long getAbsoluteStartPosition();

    int getCompanionCount();

    T getCompanionRawValue();

    List<TrackingEvent> getCompanionTrackingEventsForType(TrackingType type);

    long getDuration();

    List<TrackingEvent> getLinearTrackingEventsForType(TrackingType type);

    CreativeClicks getMainCreativeClicks();

    T getMainCreativeRawValue();

    long getSkipOffset();

    Ad.Type getType();

    boolean hasCompanions();

    boolean isLinear();
}
