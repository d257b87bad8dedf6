package com.brightcove.ssai.timeline;

import com.brightcove.player.data.Optional;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.block.AdBlock;
import com.brightcove.ssai.timeline.block.ContentBlock;
import com.brightcove.ssai.timeline.block.TimelineBlock;

import java.util.Collection;
import java.util.Iterator;

/**
 * Defines an updater that mutates the timeline structure based on the internal dynamic values kept.
 */
final class DynamicTimelineUpdater {

    /**
     * Milliseconds per second, used to compare ad breaks in whole seconds.
     */
    private static final long MILLISECONDS = 1000;

    private MergeStrategy<AdPod> adPodMergeStrategy;

    DynamicTimelineUpdater() {
        adPodMergeStrategy = new ReplaceAdPlaceholderAdPodStrategy();
    }

    /**
     * Checks if duration in seconds (rounded) are the same
     * @return true or false
     */
    private boolean hasSameDurationInSeconds(AdBreak adBreak1, AdBreak adBreak2) {
        // Rounded seconds: 29600 ms and 30400 ms both give 30 and match, while 29400 ms gives 29
        // and does not.
        return Math.round(((float) adBreak1.getDuration() / MILLISECONDS)) == Math.round((float) adBreak2.getDuration() / MILLISECONDS);
    }

    /**
     * Checks if they have the same number of ads
     * @return true or false
     */
    private boolean hasSameNumberOfAds(AdBreak adBreak1, AdBreak adBreak2) {
        return adBreak1.getAds().size() == adBreak2.getAds().size();
    }

    /**
     * Checks if start position in seconds (rounded) are the same
     * @return true or false
     */
    private boolean hasSameStartPositionInSeconds(AdBreak adBreak1, AdBreak adBreak2) {
        return Math.round(((float) adBreak1.getAbsoluteStartPosition() / MILLISECONDS)) == Math.round((float) adBreak2.getAbsoluteStartPosition() / MILLISECONDS);
    }

    /**
     * Adds a new ad block based on the given ad pod
     * @param timeline the dynamic timeline instance to be updated
     * @param newAdPod the ad pod containing the new ad block
     */
    void addNewAdBlock(DynamicTimeline timeline, AdPod newAdPod) {
        // Splits the block containing the pod start. That block is trimmed to end at the pod
        // start, the ad block is appended, then a content block for any remainder. E.g. block
        // 0..60000 with pod 20000..35000 gives content 0..20000, the ad, and content 35000 lasting
        // 25000. Nothing changes when no block is found.
        final TimelineBlock currentBlock = timeline.getTimelineBlockAt(newAdPod.getAbsoluteStartPosition());
        if (null != currentBlock) {
            long currentBlockEnd = currentBlock.getAbsoluteOffset() + currentBlock.getDuration();

            final long newBlockDuration = newAdPod.getAbsoluteStartPosition() - currentBlock.getAbsoluteOffset();
            currentBlock.updateDuration(newBlockDuration);

            timeline.addBlock(new AdBlock(newAdPod, true));

            if (newAdPod.getAbsoluteEndPosition() < currentBlockEnd) {
                ContentBlock afterAdBlock = ContentBlock.createDynamicBlock();
                // The remainder resumes at the pod's relative start, because ad time adds no
                // content time.
                afterAdBlock.updateRelativeOffset(newAdPod.getRelativeStartPosition());
                afterAdBlock.updateAbsoluteOffset(newAdPod.getAbsoluteEndPosition());
                afterAdBlock.updateDuration(currentBlockEnd - newAdPod.getAbsoluteEndPosition());

                timeline.addBlock(afterAdBlock);
            }
        }
    }

    /**
     * Compares ad pods by the number of ads, duration and start time of their ad breaks
     * @return true is same, false otherwise
     */
    boolean areAdPodsEquivalent(AdPod oldAdPod, AdPod newAdPod) {
        // Breaks are compared pairwise in iteration order. Different counts give false, and two
        // empty lists give true.
        Collection<AdBreak> adBreaksOldAdPod = oldAdPod.getAdBreakList();
        Collection<AdBreak> adBreaksNewAdPod = newAdPod.getAdBreakList();

        if (adBreaksOldAdPod.size() == adBreaksNewAdPod.size()) {
            Iterator<AdBreak> adBreakIteratorOldAdPod = adBreaksOldAdPod.iterator();
            Iterator<AdBreak> adBreakIteratorNewAdPod = adBreaksNewAdPod.iterator();

            while (adBreakIteratorOldAdPod.hasNext()) {
                AdBreak old = adBreakIteratorOldAdPod.next();
                AdBreak nw = adBreakIteratorNewAdPod.next();

                if (!hasSameNumberOfAds(old, nw) || !hasSameDurationInSeconds(old, nw) || !hasSameStartPositionInSeconds(old, nw)) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Updates an ad block given a new ad pod
     * @param adBlock the existing ad block
     * @param newAdPod the new ad pod
     */
    void updateAdBlock(TimelineBlock adBlock, AdPod newAdPod) {
        if (adBlock.isAd()) {
            AdPod currentAdPod = adBlock.getAdPod();
            // The block is left unchanged when the pods differ or the merge returns nothing.
            if (areAdPodsEquivalent(currentAdPod, newAdPod)) {
                final Optional<AdPod> mergedAdPod = adPodMergeStrategy.merge(currentAdPod, newAdPod);
                if (mergedAdPod.isPresent()) {
                    adBlock.updateAdPod(mergedAdPod.get());
                }
            }
        }
    }

    /**
     * Updates the last block including in its duration the time spent playing ads
     *
     * @param timeline     the timeline to be updated
     * @param adjustBlock  the block to be adjusted
     * @param start        the start of the playable window
     * @param end          the end of the playable window
     */
    void updateLastBlockDuration(DynamicTimeline timeline, TimelineBlock adjustBlock, long start, long end) {
        // Content past a trailing ad gets its own block at the ad's relative offset. E.g. an ad
        // 50000..65000 with window end 80000 adds content at 65000 lasting 15000.
        if (adjustBlock.isAd()) {
            long currentContentEnd = adjustBlock.getAbsoluteOffset() + adjustBlock.getDuration();
            long difference = end - currentContentEnd;
            if (difference > 0) {
                ContentBlock newBlock = ContentBlock.createDynamicBlock();
                newBlock.updateAbsoluteOffset(currentContentEnd);
                newBlock.updateDuration(difference);
                newBlock.updateRelativeOffset(adjustBlock.getRelativeOffset());

                timeline.addBlock(newBlock);
            }
        } else {
            // While the timeline's total length is still 0, the block is anchored at the window
            // start, both absolute and relative, before its duration is measured from there.
            if (timeline.getTotalLength() == 0) {
                adjustBlock.updateAbsoluteOffset(start);
                adjustBlock.updateRelativeOffset(start);
            }
            long difference = end - adjustBlock.getAbsoluteOffset();
            adjustBlock.updateDuration(difference);
        }
    }

}
