/*
 * Combines one main creative with a list of companion creatives. Positions, duration, skip offset,
 * clicks, type and raw value all come from the main creative. Companion queries read the list, and
 * only its first entry is exposed for raw value and tracking.
 */
package com.brightcove.ssai.ad;

import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.List;

/**
 * The base class of a grouping of all ad types or creatives known to the current plugin.
 *
 * @param <T> An instance of {@link com.brightcove.iab.vast.Creative}.
 */
class CreativeBase<T> implements Creative<T> {
    private final CreativeType<? extends T> mMainAd;
    private final List<CreativeType<? extends T>> mCompanionAds;

    CreativeBase(CreativeType<? extends T> linear,
                 List<CreativeType<? extends T>> nonLinear) {
        // The main creative must be non-null, because nearly every getter, isLinear included,
        // dereferences it.
        mMainAd = linear;
        mCompanionAds = nonLinear;
    }

    @Override
    public long getAbsoluteEndPosition() {
        return mMainAd.getAbsoluteEndPosition();
    }

    @Override
    public long getAbsoluteStartPosition() {
        return mMainAd.getAbsoluteStartPosition();
    }

    @Override
    public int getCompanionCount() {
        return mCompanionAds.size();
    }

    @Override
    public T getCompanionRawValue() {
        // Null when there are no companions; otherwise the first companion's raw value.
        return hasCompanions() ? mCompanionAds.get(0).getRawValue() : null;
    }

    @Override
    public List<TrackingEvent> getCompanionTrackingEventsForType(TrackingType type) {
        // Always asks for the first companion, at index 0.
        return getCompanionTrackingEventsForType(0, type);
    }

    @Override
    public long getDuration() {
        return mMainAd.getDuration();
    }

    @Override
    public List<TrackingEvent> getLinearTrackingEventsForType(TrackingType type) {
        return mMainAd.getTrackingEventsForType(type);
    }

    @Override
    public CreativeClicks getMainCreativeClicks() {
        return mMainAd.getCreativeClicks();
    }

    @Override
    public T getMainCreativeRawValue() {
        return mMainAd.getRawValue();
    }

    @Override
    public long getSkipOffset() {
        return mMainAd.getSkipOffset();
    }

    @Override
    public Ad.Type getType() {
        return mMainAd.getType();
    }

    @Override
    public boolean hasCompanions() {
        return !mCompanionAds.isEmpty();
    }

    @Override
    public boolean isLinear() {
        // Only a LINEAR main creative counts as linear; AdMapper turns any other into an invalid
        // ad.
        return mMainAd.getType().equals(Ad.Type.LINEAR);
    }

    /**
     * Walks the list counting entries until the index matches; an index past the end, or an empty
     * list, gives an empty list.
     */
    private List<TrackingEvent> getCompanionTrackingEventsForType(int index, TrackingType type) {
        int i = 0;

        for (CreativeType<?> entry: mCompanionAds) {
            if (i++ == index) {
                return entry.getTrackingEventsForType(type);
            }
        }

        return Collections.emptyList();
    }
}
