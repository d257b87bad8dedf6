/*
 * Used by Ad.getCreativeTrackingEvents and by Creative's tracking getters to select events of one
 * kind.
 */
package com.brightcove.ssai.ad;

/**
 * Creative-level tracking kinds, as in the VAST Tracking event attribute.
 */
public enum TrackingType {
    UNSUPPORTED,
    CREATIVE_VIEW,
    START,
    FIRST_QUARTILE,
    MIDPOINT,
    THIRD_QUARTILE,
    COMPLETE,
    PROGRESS,
    PAUSE,
    RESUME,
    SKIP,
    FULLSCREEN,
    EXIT_FULLSCREEN
}
