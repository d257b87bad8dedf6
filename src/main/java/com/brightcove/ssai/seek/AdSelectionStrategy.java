/*
 * Returns the pods as a queue, so callers take them in the order the strategy chooses.
 */
package com.brightcove.ssai.seek;

import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;

import java.util.Queue;

/**
 * Chooses the ad pods a seek from one absolute position to another has to play.
 */
public interface AdSelectionStrategy {

    Queue<AdPod> selectAdPods(Timeline timeline, long from, long to);
}
