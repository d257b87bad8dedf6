package com.brightcove.ssai.timeline.block;

import com.brightcove.ssai.ad.AdPod;

/**
 * {@link TimelineBlock} which represents the content of a video.
 */
public class ContentBlock implements TimelineBlock {

    /**
     * These fields change only through the update methods, and only when mIsDynamic is true. The
     * ad pod stays as constructed, because updateAdPod keeps the interface's no-op default here.
     */
    private long mDurationMs;
    private long mAbsoluteOffsetMs;
    private long mRelativeOffsetMs;
    private boolean mIsDynamic;
    private AdPod mAdPod;

    /**
     * Constructor.
     *
     * @param durationMs
     * The duration of content in milliseconds.
     * @param absoluteOffsetMs
     * The absolute offset of this block in milliseconds.
     * @param relativeOffsetMs
     * The relative offset of this block in milliseconds.
     * @param adPod
     * The ad pod associated with this content block.
     * @param isDynamic
     * Whether any property associated with this instance is changeable or not.
     */
    private ContentBlock(long durationMs, long absoluteOffsetMs, long relativeOffsetMs, AdPod adPod, boolean isDynamic) {
        // The constructor is private, so every instance comes from one of the factories. Only
        // createDynamicBlock produces a dynamic block.
        this.mDurationMs = durationMs;
        this.mAbsoluteOffsetMs = absoluteOffsetMs;
        this.mRelativeOffsetMs = relativeOffsetMs;
        this.mIsDynamic = isDynamic;
        this.mAdPod = adPod;
    }

    /**
     * Creates a new ContentBlock instance.
     *
     * @param durationMs
     * The duration of this content block in milliseconds.
     * @param absoluteOffsetMs
     * The absolute offset of this block in milliseconds.
     * @param relativeOffsetMs
     * The relative offset of this block in milliseconds.
     * @return A new ContentBlock instance which represents the duration, absolute offset, and relative offset.
     */
    public static ContentBlock create(long durationMs, long absoluteOffsetMs, long relativeOffsetMs) {
        // The three-argument factory gives the block its own pod, so getAdPod has one to return.
        // Blocks from this factory can never be changed afterwards.
        return new ContentBlock(durationMs, absoluteOffsetMs, relativeOffsetMs,
                AdPod.create(-1L), false);
    }

    /**
     * Convenience method for creating dynamic {@link ContentBlock} instances. The properties
     * associated with this block are purposely set to {@code 0}; since the block is dynamic,
     * they can be changed later through the update methods.
     *
     * @return The content block
     */
    public static ContentBlock createDynamicBlock() {
        // All values start at zero, so callers must update duration and both offsets before
        // relying on them.
        return new ContentBlock(0, 0, 0, AdPod.create(-1L), true);
    }

    /**
     * Creates a new ContentBlock instance.
     *
     * @param durationMs
     * The duration of this content block in milliseconds.
     * @param absoluteOffsetMs
     * The absolute offset of this block in milliseconds.
     * @param relativeOffsetMs
     * The relative offset of this block in milliseconds.
     * @param adPod
     * An AdPod instance representing an ad pod associated with this block.
     * @return A new ContentBlock instance which represents the duration, absolute offset, and relative offset.
     */
    public static ContentBlock create(long durationMs, long absoluteOffsetMs,
                                      long relativeOffsetMs, AdPod adPod) {
        // Unlike AdBlock, the pod is not null-checked here, so getAdPod may return null if null is
        // passed.
        return new ContentBlock(
                durationMs,
                absoluteOffsetMs,
                relativeOffsetMs,
                adPod, false);
    }

    @Override
    public long getAbsoluteOffset() {
        return mAbsoluteOffsetMs;
    }

    @Override
    public AdPod getAdPod() {
        return mAdPod;
    }

    @Override
    public long getDuration() {
        return mDurationMs;
    }

    @Override
    public long getRelativeOffset() {
        return mRelativeOffsetMs;
    }

    @Override
    public boolean isAd() {
        return false;
    }

    @Override
    public boolean isDynamic() {
        return mIsDynamic;
    }

    @Override
    public void updateAbsoluteOffset(long absoluteOffsetMs) {
        // Each update is a silent no-op on a non-dynamic block. The fields do not change and
        // nothing is thrown.
        if (mIsDynamic) {
            mAbsoluteOffsetMs = absoluteOffsetMs;
        }
    }

    @Override
    public void updateDuration(long durationMs) {
        if (mIsDynamic) {
            mDurationMs = durationMs;
        }
    }

    @Override
    public void updateRelativeOffset(long relativeOffsetMs) {
        if (mIsDynamic) {
            mRelativeOffsetMs = relativeOffsetMs;
        }
    }

    @Override
    public String toString() {
        return "ContentBlock{" +
                "mAdPod=" + mAdPod +
                ", mDurationMs=" + mDurationMs +
                ", mAbsoluteOffsetMs=" + mAbsoluteOffsetMs +
                ", mRelativeOffsetMs=" + mRelativeOffsetMs +
                ", mIsDynamic=" + mIsDynamic +
                ", isAd=" + isAd() +
                '}';
    }
}
