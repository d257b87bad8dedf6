/*
 * Ad selection that ignores the timeline and the seek range and always returns a new empty queue,
 * so a seek never selects ads.
 */
package com.brightcove.ssai.seek;

import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Seek strategy that does not select ads
 */
public class NoAdSeekStrategy implements AdSelectionStrategy {

    @Override
    public Queue<AdPod> selectAdPods(Timeline timeline, long from, long to) {
        return new ArrayDeque<>();
    }

}
