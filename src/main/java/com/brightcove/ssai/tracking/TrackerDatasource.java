/*
 * Sends a batch of tracking events and reports the outcome through the given callback.
 */
package com.brightcove.ssai.tracking;

import com.brightcove.ssai.data.source.SSAICallback;

import java.util.List;

/**
 * Sends tracking beacons.
 */
public interface TrackerDatasource {

    void track(List<TrackingEvent> trackingEvents, SSAICallback<List<TrackingEvent>> callback);
}
