package com.brightcove.ssai.timeline;

import com.brightcove.iab.ssai.BrightcoveSSAI;
import com.brightcove.iab.vmap.VMAP;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.ad.AdBreakMapper;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.exception.InvalidVMAPException;
import com.brightcove.ssai.timeline.block.AdBlock;
import com.brightcove.ssai.timeline.block.ContentBlock;
import com.brightcove.ssai.timeline.block.TimelineBlock;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Defines a vod timeline
 */
class StaticTimeline extends AbstractTimeline {

    /**
     * Ascending by microsecond offset. Ties compare as 0, and Collections.sort is stable, so tied
     * breaks keep their VMAP order.
     */
    private class SortByAbsoluteOffset implements Comparator<com.brightcove.iab.vmap.AdBreak> {

        @Override
        public int compare(com.brightcove.iab.vmap.AdBreak o1, com.brightcove.iab.vmap.AdBreak o2) {
            if (o1.getTimeOffsetUs() < o2.getTimeOffsetUs()) {
                return -1;
            } else if (o1.getTimeOffsetUs() > o2.getTimeOffsetUs()) {
                return 1;
            }
            return 0;
        }

    }

    private Deque<TimelineBlock> mBlockList;
    private long mContentLength; // milliseconds
    private long mPayloadLength; // milliseconds

    /**
     * Creates a static timeline instance
     * @param ssaiWrapper the media vmap wrapper instance
     */
    StaticTimeline(SSAIWrapper ssaiWrapper) throws InvalidVMAPException {
        super(ssaiWrapper);
        mBlockList = new ArrayDeque<>();
        createTimeline();
    }

    /**
     * Inserts a new ad break into the block structure at the proper location. If the previous
     * block is also an ad and start at the same offset, the ad break is merged into the previous
     * ad pod.
     *
     * @param ab the ad break to be added
     * @param relativeOffset the relative start position
     */
    private void addAdBreak(AdBreak ab, long relativeOffset) {
        // assume content at the end of the list
        TimelineBlock previous = mBlockList.peekLast();

        // If there is no adpod, create a new adpod.
        // If previous block is ad and contains an adpod with the same relative offset then reuse the ad pod.
        // previous block must be null, a content block or an ad block with a different
        // relative offset.
        if (previous != null && previous.isAd() && previous.getRelativeOffset() == relativeOffset) {
            // add it to existing adpod
            previous.getAdPod().addAdBreak(ab);
        } else {
            // create new adpod
            AdPod newPod = AdPod.create(relativeOffset);
            newPod.addAdBreak(ab);
            AdBlock newAdBlock = new AdBlock(newPod);
            mBlockList.add(newAdBlock);
        }
    }

    private void addContentBlock(long duration,
            long absoluteOffset,
            long relativeOffset) {
        ContentBlock block = ContentBlock.create(duration, absoluteOffset, relativeOffset);
        mBlockList.addLast(block);
    }

    /**
     * Leaves out offset 0 and offsets at or past content length. The TreeSet sorts ascending and
     * folds equal offsets into one marker.
     */
    private List<Long> calculateAdMarkers() {
        Set<Long> adMarkers = new TreeSet<>(); // use set to prevent duplicates
        for (TimelineBlock block : mBlockList) {
            if (block.isAd()) {
                long relativeOffset = block.getRelativeOffset();
                if (relativeOffset != 0 && relativeOffset < getContentLength()) {
                    adMarkers.add(block.getRelativeOffset());
                }
            }
        }
        return new ArrayList<>(adMarkers);
    }

    /**
     * Creates a new timelime given a media vmap wrapper instance
     * @throws InvalidVMAPException in case the VMAP is invalid
     */
    private void createTimeline() throws InvalidVMAPException {
        // Microsecond lengths are cut to milliseconds by integer division.
        VMAP vmap = getSSAIWrapper().getVMAP();

        BrightcoveSSAI brightcoveSSAI = vmap.getExtensions().getBrightcoveSSAI();
        mContentLength = brightcoveSSAI.getContentLengthUs() / MILLISECONDS_IN_MICROS;
        mPayloadLength = brightcoveSSAI.getPayloadLengthUs() / MILLISECONDS_IN_MICROS;

        List<com.brightcove.iab.vmap.AdBreak> adBreaks = vmap.getAdBreakList();

        // sort the adbreaks by their absolute offset to prevent misplacing them
        Collections.sort(adBreaks, new SortByAbsoluteOffset());

        // Worked example with 60000 ms of content, a 10000 ms ad at absolute 0 and a 15000 ms ad
        // at absolute 40000. The first ad gets relative 0 and no content block. Then content abs
        // 10000, rel 0, 30000 long. The second ad gets relative 30000. Last, content abs 55000,
        // rel 30000, 30000 long.
        long adDurationTotal = 0;    // running total of ad duration time
        long contentGapTotal = 0;    // running total of content gap period after last ad (initially this is the first gap)

        // Loop through all ad breaks, adding the ad and content to the playlist.
        for (com.brightcove.iab.vmap.AdBreak ab : adBreaks) {

            AdBreakMapper mapper = new AdBreakMapper(mContentLength, mPayloadLength);

            // create this now as we need its values below
            AdBreak adBreak = AdBreak.create(adDurationTotal, ab, mapper);

            long absoluteOffset = adDurationTotal; // this accounts for all previous ads

            // gap between the last ad break (if any) and current ad break plus the ad duration
            // if there was no last ad break, then the contentGapTotal will be zero
            long gap = adBreak.getAbsoluteStartPosition() - absoluteOffset;
            // Content between the previous break and this one that has no block yet.
            long adContentGap = gap - contentGapTotal;

            // if there is a gap between the end of one ad and start of the next, and this is the
            // first ad break, then make sure it is larger than zero if we need to create a content block
            if (adContentGap > 0) {
                // add a content block
                addContentBlock(adContentGap, contentGapTotal + adDurationTotal, contentGapTotal);

                contentGapTotal += adContentGap;
            }

            // The break's content position. Breaks with equal content positions in a row share a
            // pod through addAdBreak.
            long relativeOffset = gap;

            // add the ad break, any preceeding content blocks have been added at this point
            addAdBreak(adBreak, relativeOffset);

            // increment ad duration total
            adDurationTotal += adBreak.getDuration();
        }

        // Whatever is left, just add it to the play list.
        if (contentGapTotal < mContentLength) {
            // The absolute start of the remaining content is all content placed so far plus all ad
            // time.
            long finalContentBlockAbsoluteOffset = contentGapTotal + adDurationTotal;
            long finalContentBlockDurationTime = mContentLength - contentGapTotal;
            addContentBlock(finalContentBlockDurationTime, finalContentBlockAbsoluteOffset, contentGapTotal);
        }
    }

    @Override
    public List<Long> getAdMarkerPositions() {
        return calculateAdMarkers();
    }

    @Override
    List<TimelineBlock> getBlockList() {
        return new ArrayList<>(mBlockList);
    }

    @Override
    public long getContentLength() {
        return mContentLength;
    }

    /**
     * Payload length from the VMAP extension, not a sum of the blocks.
     */
    @Override
    public long getTotalLength() {
        return mPayloadLength;
    }

    @Override
    public boolean isPlayingAd(long currentPlayheadPosition) {
        return super.isPlayingAd(currentPlayheadPosition);
    }

}
