/*
 * Builds a live or DVR timeline step by step: it starts as one dynamic content block and grows as
 * ad pods are reported and the playable window moves. notifyTimedAdPodFound merges a new pod into
 * an ad block it overlaps, or has DynamicTimelineUpdater cut the block at the pod's start and
 * append new blocks. updatePlayableWindow stretches the last block, or appends content after it,
 * up to the window end. Cached content and total lengths are recomputed from the block list after
 * these changes, and reset restores the single-block starting state.
 */
package com.brightcove.ssai.timeline;

import com.brightcove.player.data.Optional;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.timeline.block.ContentBlock;
import com.brightcove.ssai.timeline.block.TimelineBlock;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Special timeline implementation that works for live and DVR streams
 */
class DynamicTimeline extends AbstractTimeline {

    /**
     * Blocks stay in insertion order, and getLast is the block that updatePlayableWindow adjusts.
     */
    private Deque<TimelineBlock> mBlockList;
    private long mContentLength; // milliseconds
    private DynamicTimelineUpdater mDynamicTimelineUpdater;
    /**
     * Cached sums that stay 0 until updateLengthValues first runs; while the total is 0, the
     * updater anchors the last block to the window start.
     */
    private long mTotalLength;

    /**
     * Creates a dynamic timeline instance
     * @param vmapWrapper the media vmap wrapper instance
     */
    DynamicTimeline(SSAIWrapper vmapWrapper) {
        super(vmapWrapper);
        mBlockList = new ArrayDeque<>();
        mBlockList.add(ContentBlock.createDynamicBlock());
        mDynamicTimelineUpdater = new DynamicTimelineUpdater();
    }

    private Optional<TimelineBlock> findCollidingTimelineBlockWithAdPod(Deque<TimelineBlock> blockList, AdPod adPod) {
        long startPosition = adPod.getAbsoluteStartPosition();
        long endPosition = adPod.getAbsoluteEndPosition();
        TimelineBlock collidingBlock = null;

        for (TimelineBlock block : blockList) {
            if (!block.isAd()) {
                continue;
            }

            boolean startInside = false;
            boolean endInside = false;

            long rangeStart = block.getAbsoluteOffset();
            long rangeEnd = block.getAbsoluteOffset() + block.getDuration();

            // Both ends are inclusive, so a pod that starts exactly where an ad block ends counts
            // as colliding with it.
            if (startPosition >= rangeStart && startPosition <= rangeEnd) {
                startInside = true;
            }
            if (endPosition >= rangeStart && endPosition <= rangeEnd) {
                endInside = true;
            }
            if (startInside || endInside) {
                collidingBlock = block;
                break;
            }
        }
        return new Optional<>(collidingBlock);
    }

    private void updateLengthValues() {
        mContentLength = 0;
        mTotalLength = 0;
        for (TimelineBlock block : mBlockList) {
            if (!block.isAd()) {
                mContentLength += block.getDuration();
            }
            mTotalLength += block.getDuration();
        }
    }

    void addBlock(TimelineBlock block) {
        mBlockList.add(block);
    }

    @Override
    public List<Long> getAdMarkerPositions() {
        // This timeline reports no ad markers.
        return new ArrayList<>();
    }

    @Override
    List<TimelineBlock> getBlockList() {
        // Returns a new list over the same blocks, so callers can iterate it without touching the
        // deque.
        return new ArrayList<>(mBlockList);
    }

    @Override
    public long getContentLength() {
        return mContentLength;
    }

    @Override
    public long getTotalLength() {
        return mTotalLength;
    }

    @Override
    public void notifyTimedAdPodFound(final AdPod newAdPod) {
        Objects.requireNonNull(newAdPod, "AdPod must not be null");

        Optional<TimelineBlock> maybeTimelineBlock = findCollidingTimelineBlockWithAdPod(mBlockList, newAdPod);

        // Merging into an existing ad block leaves the cached lengths as they were; only the
        // insertion path recomputes them.
        if (maybeTimelineBlock.isPresent() && maybeTimelineBlock.get().isAd()) {
            mDynamicTimelineUpdater.updateAdBlock(maybeTimelineBlock.get(), newAdPod);
        } else {
            mDynamicTimelineUpdater.addNewAdBlock(this, newAdPod);
            updateLengthValues();
        }
    }

    @Override
    public void reset() {
        mBlockList.clear();
        mBlockList.add(ContentBlock.createDynamicBlock());
        updateLengthValues();
    }

    @Override
    public void updatePlayableWindow(long start, long end) {
        // If the last block is content, it is stretched to the window end; if it is an ad, a
        // content block covering the remaining time is appended.
        mDynamicTimelineUpdater.updateLastBlockDuration(this, mBlockList.getLast(), start, end);
        updateLengthValues();
    }
}
