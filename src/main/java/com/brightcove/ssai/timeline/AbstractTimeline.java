package com.brightcove.ssai.timeline;

import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.timeline.block.TimelineBlock;

import java.util.ArrayList;
import java.util.List;

/**
 * Position lookups over the ordered block list that subclasses supply. Absolute positions count ad
 * and content time; content positions count content only.
 */
abstract class AbstractTimeline implements Timeline {

    private final SSAIWrapper mSSAIWrapper;

    AbstractTimeline(SSAIWrapper ssaiWrapper) {
        mSSAIWrapper = ssaiWrapper;
    }

    /**
     * Finds the block associated with the current absolute playhead position then calculates its
     * content playhead position
     * @param absoluteOffset absolute offset position
     * @return the content playhead position
     */
    private long findContentPlayheadPositionMs(long absoluteOffset) {
        // Any point inside an ad maps to the content position where the ad sits. For content, e.g.
        // a block at absolute 40000 with relative 30000: 45000 gives 35000. No block gives 0.
        TimelineBlock timelineBlock = findTimelineBlock(absoluteOffset);

        long contentPlayheadPosistionMs = 0;
        if (timelineBlock != null) {
            if (timelineBlock.isAd()) {
                contentPlayheadPosistionMs = timelineBlock.getRelativeOffset();
            } else {
                contentPlayheadPosistionMs = absoluteOffset - timelineBlock.getAbsoluteOffset() + timelineBlock.getRelativeOffset();
            }
        }

        return contentPlayheadPosistionMs;
    }

    /**
     * Finds the content block associated with the given content position.
     * @param position the content position to use as reference
     * @return the content block or null if it can not find it
     */
    private TimelineBlock findContentTimelineBlock(long position) {
        // Both ends are inclusive, so a position at a block's end matches that block. When blocks
        // touch, the first one in list order wins.
        if (position < 0 || position > getContentLength()) {
            return null;
        }

        for (TimelineBlock next : getBlockList()) {
            if (next.isAd()) {
                continue;
            }

            long start = next.getRelativeOffset();
            long finish = start + next.getDuration();
            if ((position >= start && position <= finish)) { // @Risky if different blocks have same offsets
                return next;
            }
        }

        return null;
    }

    /**
     * Finds the block associated with the current absolute playhead position then calculates its
     * playhead relative position
     * @param absoluteOffset absolute offset position
     * @return the content playhead position
     */
    private long findRelativePosition(long absoluteOffset) {
        // Inside an ad this is the time into the ad, e.g. an ad at 30000 and absolute 34000 give
        // 4000. Inside content it is the content position, and no block gives 0.
        TimelineBlock timelineBlock = findTimelineBlock(absoluteOffset);

        long relativePosition = 0;
        if (timelineBlock != null) {
            if (timelineBlock.isAd()) {
                relativePosition = absoluteOffset - timelineBlock.getAbsoluteOffset();
            } else {
                relativePosition = getContentPlayheadPosition(absoluteOffset);
            }
        }

        return relativePosition;
    }

    /**
     * Finds the timeline block associated with the given position
     * @param position the absolute position to use as reference
     * @return the timeline block associated with this position
     */
    private TimelineBlock findTimelineBlock(long position) {
        if (position < 0) {
            return null;
        }
        TimelineBlock resultBlock = null;
        // Ranges are half-open, so a boundary position belongs to the following block. A block
        // ending exactly at total length also matches positions past its end, which keeps the
        // final live block findable.
        for (TimelineBlock next : getBlockList()) {
            long start = next.getAbsoluteOffset();
            long finish = start + next.getDuration();
            // exclusive finish boundary
            if ((position >= start && position < finish) || finish == getTotalLength()) { // content special case for the final block when playing live
                resultBlock = next;
                break;
            }
        }
        return resultBlock;
    }

    /**
     * Finds the duration of the ad block associated with the current playhead position.
     *
     * @param currentPlayheadPosition  current playhead position
     * @return the current block length or 0 if it does not belong to an ad block
     */
    private long findTimelineBlockDuration(long currentPlayheadPosition) {
        TimelineBlock currentBlock = findTimelineBlock(currentPlayheadPosition);
        return (null != currentBlock && currentBlock.isAd()) ? currentBlock.getDuration() : 0;
    }

    @Override
    public long getAbsolutePlayheadPosition(long contentPlayheadPositionMS) {
        // The input is clamped to 0..content length first, so -1 comes only when no content block
        // covers the clamped value. E.g. block relative 30000, absolute 45000: content 35000 gives
        // 50000.
        if (contentPlayheadPositionMS < 0) {
            contentPlayheadPositionMS = 0;
        } else if (contentPlayheadPositionMS > getContentLength()) {
            contentPlayheadPositionMS = getContentLength();
        }
        long absolutePlayheadPosition = -1;
        TimelineBlock contentTimelineBlock = findContentTimelineBlock(contentPlayheadPositionMS);
        if (contentTimelineBlock != null) {
            long finish = contentTimelineBlock.getAbsoluteOffset() + (contentPlayheadPositionMS - contentTimelineBlock.getRelativeOffset());
            absolutePlayheadPosition = finish;
        }
        return absolutePlayheadPosition;
    }

    @Override
    public AdPod getAdPodAt(long position) {
        TimelineBlock timelineBlock = findTimelineBlock(position);

        if (timelineBlock != null && timelineBlock.isAd()) {
            return timelineBlock.getAdPod();
        }

        return null;
    }

    @Override
    public List<AdPod> getAdPods() {
        // One entry per ad block, in block order.
        List<AdPod> result = new ArrayList<>();
        for (TimelineBlock block : getBlockList()) {
            if (block.isAd()) {
                result.add(block.getAdPod());
            }
        }
        return result;
    }

    @Override
    public long getContentPlayheadPosition(long currentPlayheadPosition) {
        return findContentPlayheadPositionMs(currentPlayheadPosition);
    }

    @Override
    public long getRelativePlayheadPosition(long currentPlayheadPosition) {
        return findRelativePosition(currentPlayheadPosition);
    }

    SSAIWrapper getSSAIWrapper() {
        return mSSAIWrapper;
    }

    @Override
    public TimelineBlock getTimelineBlockAt(long position) {
        return findTimelineBlock(position);
    }

    @Override
    public Type getType() {
        return mSSAIWrapper.getTimelineType();
    }

    @Override
    public boolean isPlayingAd(long currentPlayheadPosition) {
        return verifyPlayheadPositionBelongsToAdBlock(currentPlayheadPosition);
    }

    /**
     * These three are no-ops here; DynamicTimeline overrides them.
     */
    @Override
    public void notifyTimedAdPodFound(AdPod newAdPod) {
    }

    @Override
    public void reset() {
    }

    @Override
    public void updatePlayableWindow(long start, long end) {
    }

    /**
     * Retrieve timeline content structure as an ordered list of timeline blocks
     * @return the list of blocks
     */
    abstract List<TimelineBlock> getBlockList();

    /**
     * Verifies if the current playhead position is associated to an ad block or not.
     *
     * @param currentPlayheadPosition  current playhead position
     * @return true if it belongs to an ad block, false otherwise
     */
    private boolean verifyPlayheadPositionBelongsToAdBlock(long currentPlayheadPosition) {
        TimelineBlock currentBlock = findTimelineBlock(currentPlayheadPosition);
        return (null != currentBlock && currentBlock.isAd());
    }
}
