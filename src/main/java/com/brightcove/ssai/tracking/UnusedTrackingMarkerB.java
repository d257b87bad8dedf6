package com.brightcove.ssai.tracking;

/**
 * Empty placeholder class.
 */
public final class UnusedTrackingMarkerB {
}
