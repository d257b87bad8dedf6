/*
 * Receives each pod found as the single argument of one callback.
 */
package com.brightcove.ssai.live;

import com.brightcove.ssai.ad.AdPod;

/**
 * Receives the ad pods found in the timed metadata of a live stream.
 */
public interface TimedAdPodListener {

    void onTimedAdPodFound(AdPod adPod);
}
