package com.brightcove.ssai.timeline.block;

import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.AdPod;

/**
 * {@link TimelineBlock} representing an {@link com.brightcove.ssai.ad.AdPod ad pod}.
 */
public class AdBlock implements TimelineBlock {

    private AdPod mAdPod;

    private final boolean mIsDynamic;

    /**
     * Constructor.
     *
     * @param adPod
     * The ad pod associated with this ad block.
     */
    public AdBlock(AdPod adPod) {
        // A block built this way is never dynamic, so later calls to updateAdPod leave the pod
        // unchanged.
        this(adPod, false);
    }

    /**
     * Constructor.
     *
     * @param adPod
     * The ad pod associated with this ad block.
     * @param isDynamic
     * Whether the properties associated with this instance are dynamic or unchangeable.
     */
    public AdBlock(AdPod adPod, boolean isDynamic) {
        // Null is rejected here because every getter reads through the pod. A null pod would only
        // fail later, inside a getter.
        mAdPod = Objects.requireNonNull(adPod, "AdPod must not be null");
        mIsDynamic = isDynamic;
    }

    /**
     * Offsets and duration are not stored in this block. They come from whichever pod is current,
     * so replacing the pod changes all three.
     */
    @Override
    public long getAbsoluteOffset() {
        return mAdPod.getAbsoluteStartPosition();
    }

    @Override
    public AdPod getAdPod() {
        return mAdPod;
    }

    @Override
    public long getDuration() {
        return mAdPod.getDuration();
    }

    @Override
    public long getRelativeOffset() {
        return mAdPod.getRelativeStartPosition();
    }

    @Override
    public boolean isAd() {
        return true;
    }

    @Override
    public boolean isDynamic() {
        return mIsDynamic;
    }

    @Override
    public void updateAdPod(AdPod adPod) {
        // On a block that is not dynamic the update is silently ignored. Even then, a null pod
        // throws only when the block is dynamic.
        if (mIsDynamic) {
            mAdPod = Objects.requireNonNull(adPod, "AdPod must not be null");
        }
    }

    @Override
    public String toString() {
        return "AdBlock{" +
                "mAdPod=" + mAdPod +
                ", mDurationMs=" + getDuration() +
                ", mAbsoluteOffsetMs=" + getAbsoluteOffset() +
                ", mRelativeOffsetMs=" + getRelativeOffset() +
                ", mIsDynamic=" + isDynamic() +
                ", isAd=" + isAd() +
                '}';
    }
}
