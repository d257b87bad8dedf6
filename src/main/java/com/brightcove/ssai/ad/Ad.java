/*
 * A read-only view of one ad. It gives the ad's positions, duration, skip offset, category and
 * type, and its tracking events at ad and creative level. It also gives clicks, companions and the
 * raw objects behind them.
 */
package com.brightcove.ssai.ad;

import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.List;

/**
 * One mapped ad, with its positions in stitched milliseconds. The raw VAST objects are reached
 * through the getRaw methods.
 *
 * @param <T> the type of the raw values
 */
public interface Ad<T> {

    enum Type {
        LINEAR, COMPANION, UNSUPPORTED
    }

    enum Category {
        STANDARD, SLATE, UNSUPPORTED
    }

    /**
     * Ad-level tracking kinds, apart from the creative-level {@link com.brightcove.ssai.ad.TrackingType}.
     */
    enum TrackingType {
        IMPRESSION, ERROR
    }

    long getAbsoluteEndPosition();

    long getAbsoluteStartPosition();

    Category getCategory();

    int getCompanionCount();

    CreativeClicks getCreativeClicks();

    /**
     * Qualified because inside Ad the plain name TrackingType means the nested ad-level enum.
     */
    List<TrackingEvent> getCreativeTrackingEvents(com.brightcove.ssai.ad.TrackingType type, Type adType);

    long getDuration();

    String getId();

    T getRawAd();

    T getRawCompanion();

    T getRawCreative();

    long getSkipOffset();

    String getTitle();

    /**
     * Takes the nested ad-level enum, IMPRESSION or ERROR.
     */
    List<TrackingEvent> getTrackingEvents(TrackingType type);

    boolean hasCompanions();

    boolean isLinear();
}
