/*
 * Pairs the breaks of the current and incoming pods by index, and takes the incoming break
 * wherever the current one is a slate and its partner is not. Every other position keeps the
 * current break. The rebuilt pod keeps the current pod's start position.
 */
package com.brightcove.ssai.timeline;

import com.brightcove.player.data.Optional;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.ad.AdPod;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

/**
 * For an equivalent pod sent again, the slate placeholders of the current pod are replaced with
 * the real breaks of the incoming one. Empty when no placeholder was replaced.
 */
class ReplaceAdPlaceholderAdPodStrategy implements MergeStrategy<AdPod> {

    @Override
    public Optional<AdPod> merge(AdPod current, AdPod incoming) {
        Deque<AdBreak> merged = new ArrayDeque<>();
        boolean replaced = false;
        Iterator<AdBreak> incomingBreaks = incoming.getAdBreakList().iterator();
        for (AdBreak currentBreak : current.getAdBreakList()) {
            // Once incoming runs out, a break is paired with itself and so is kept, and incoming
            // breaks beyond the current list's length are dropped. Example: current [slate, A,
            // slate] with incoming [X, Y] gives [X, A, slate], and replaced is true.
            AdBreak incomingBreak = incomingBreaks.hasNext() ? incomingBreaks.next() : currentBreak;
            if (currentBreak.isSlate() && !incomingBreak.isSlate()) {
                merged.addLast(incomingBreak);
                replaced = true;
            } else {
                merged.addLast(currentBreak);
            }
        }
        return replaced
                ? new Optional<>(AdPod.create(current.getRelativeStartPosition(), merged))
                : Optional.<AdPod>empty();
    }
}
