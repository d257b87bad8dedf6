package com.brightcove.ssai.seek;

import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Queue;

/**
 * Seek strategy that only returns last ad from queue
 */
public class LastAdSeekStrategy implements AdSelectionStrategy {

    /**
     * Collects ad pods whose absolute start falls in the closed range between the two positions,
     * in timeline order. The result is empty when either position lies outside 0..total length or
     * both are equal.
     */
    private Deque<AdPod> findSkippedAdPods(Timeline timeline, long from, long to) {
        Deque<AdPod> adPodQueue = new ArrayDeque<>();

        long duration = timeline.getTotalLength();
        boolean isSafeRange = from >= 0 && from <= duration && to >= 0 && to <= duration;
        boolean isPlayable = !(from == to);

        if (!isSafeRange || !isPlayable) {
            return adPodQueue;
        }

        // Backward seeks scan the same range as forward ones, e.g. 90000 to 30000 becomes
        // 30000..90000.
        if (from > to) { //If user seek to backwards or forward
            long temp = from;
            from = to; //order the range so that from is the lower bound
            to = temp;
        }
        List<AdPod> adPods = timeline.getAdPods();

        for (AdPod adPod : adPods) {
            long start = adPod.getAbsoluteStartPosition();

            if (start >= from && start <= to) { // catching middle preRoll/midRoll ads and postRoll
                adPodQueue.add(adPod);
            }
        }
        return adPodQueue;
    }

    @Override
    public Queue<AdPod> selectAdPods(Timeline timeline, long from, long to) {
        Deque<AdPod> adPodDeque = findSkippedAdPods(timeline, from, to);
        Deque<AdPod> results = new ArrayDeque<>();

        if (!adPodDeque.isEmpty()) {
            // This is the pod that comes last in timeline order, whichever way the seek went.
            results.add(adPodDeque.getLast()); //return the last ad pod
        }

        return results;
    }

}
