/*
 * Callback through which a new tracking configuration is pushed to its user.
 */
package com.brightcove.ssai.tracking;

/**
 * Receives tracking configuration changes.
 */
public interface TrackingConfigListener {

    void onTrackingConfigChanged(TrackingConfig trackingConfig);
}
