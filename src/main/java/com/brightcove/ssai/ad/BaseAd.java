/*
 * Immutable Ad that keeps the id, title, ad-level tracking multimap and raw VAST object itself. It
 * forwards every timing, skip, click, companion and raw-creative query to the composite Creative,
 * so linearity, positions and duration come from the creative rather than from this object.
 */
package com.brightcove.ssai.ad;

import com.brightcove.player.logging.Log;
import com.brightcove.player.util.collection.Multimap;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.List;

/**
 * Basic SSAI advertisement metaphor.
 *
 * @param <T> The original VAST advertisement value.
 */
class BaseAd<T> implements Ad<T> {
    /**
     * Tag for the error logged when an unsupported creative type is requested.
     */
    private static final String TAG = BaseAd.class.getSimpleName();
    private final String mId;
    private final String mTitle;
    private final Creative<? extends T> mCreative;
    /**
     * Ad-level events such as impressions and errors, kept apart from the creative's own tracking
     * events.
     */
    private final Multimap<TrackingType, TrackingEvent> mTrackingMultimap;
    private final T mRawAd;

    /**
     * Construct an instance of a {@link Ad}.
     *
     * @param id CharSequence that uniquely identifies this ad.
     * @param adTitle An optional ad title string or empty when none.
     * @param composite The {@link Creative}.
     * @param tracking A collection of {@link TrackingEvent}.
     * @param rawValue The original vmap AdSource, VAST Ad or VASTAdData object.
     */
    BaseAd(String id,
           String adTitle,
           Creative<? extends T> composite,
           Multimap<TrackingType, TrackingEvent> tracking,
           T rawValue) {
        mId = id;
        mTitle = adTitle;
        mCreative = composite;
        mTrackingMultimap = tracking;
        mRawAd = rawValue;
    }

    @Override
    public long getAbsoluteEndPosition() {
        return mCreative.getAbsoluteEndPosition();
    }

    @Override
    public long getAbsoluteStartPosition() {
        return mCreative.getAbsoluteStartPosition();
    }

    @Override
    public Category getCategory() {
        // Always STANDARD; the slate and unsupported categories come from other Ad
        // implementations.
        return Category.STANDARD;
    }

    @Override
    public int getCompanionCount() {
        return mCreative.getCompanionCount();
    }

    @Override
    public CreativeClicks getCreativeClicks() {
        return mCreative.getMainCreativeClicks();
    }

    @Override
    public List<TrackingEvent> getCreativeTrackingEvents(com.brightcove.ssai.ad.TrackingType type, Type adType) {
        List<TrackingEvent> eventList;

        // Only COMPANION and LINEAR are routed to the creative; any other Type logs an error and
        // yields an empty list rather than throwing.
        switch (adType) {
            case COMPANION:
                eventList = mCreative.getCompanionTrackingEventsForType(type);
                break;
            case LINEAR:
                eventList = mCreative.getLinearTrackingEventsForType(type);
                break;
            default:
                Log.e(TAG, "Type not supported: " + adType);
                eventList = Collections.emptyList();
                break;
        }

        return eventList;
    }

    @Override
    public long getDuration() {
        return mCreative.getDuration();
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public T getRawAd() {
        return mRawAd;
    }

    @Override
    public T getRawCompanion() {
        return mCreative.getCompanionRawValue();
    }

    @Override
    public T getRawCreative() {
        return mCreative.getMainCreativeRawValue();
    }

    @Override
    public long getSkipOffset() {
        return mCreative.getSkipOffset();
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public List<TrackingEvent> getTrackingEvents(TrackingType type) {
        // Reads the ad-level multimap, not the creative's tracking events.
        return mTrackingMultimap.get(type);
    }

    @Override
    public boolean hasCompanions() {
        return mCreative.hasCompanions();
    }

    @Override
    public boolean isLinear() {
        // Gives the same answer as the check AdMapper makes on the creative before it builds this
        // ad.
        return mCreative.isLinear();
    }
}
