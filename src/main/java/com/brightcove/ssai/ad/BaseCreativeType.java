/*
 * Immutable value holder for one creative: its Ad.Type, absolute start and end in milliseconds,
 * skip offset, media URI, tracking multimap, clicks and raw VAST value. All of these are set once
 * in the constructor and returned unchanged; only the duration is derived.
 */
package com.brightcove.ssai.ad;

import com.brightcove.player.util.collection.Multimap;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.net.URI;
import java.util.List;

/**
 * A representation of an {@link Ad}'s creative element.
 *
 * @param <T> An instance of {@link com.brightcove.iab.vast.Creative}.
 */
class BaseCreativeType<T> implements CreativeType<T> {
    private final Ad.Type mAdType;
    private final long mAbsoluteStartPosition;
    private final long mAbsoluteEndPosition;
    private final long mSkipOffset;
    private final URI mUri;
    private final Multimap<TrackingType, TrackingEvent> mTrackingMultimap;
    private final CreativeClicks mVideoClicks;
    // The raw creative value.
    private final T mRawLinear;

    BaseCreativeType(Ad.Type type,
                     long start,
                     long end,
                     long skip,
                     URI uri,
                     Multimap<TrackingType, TrackingEvent> multimap,
                     CreativeClicks clicks,
                     T rawValue) {
        mAdType = type;
        mAbsoluteStartPosition = start;
        mAbsoluteEndPosition = end;
        mSkipOffset = skip;
        mUri = uri;
        mTrackingMultimap = multimap;
        mVideoClicks = clicks;
        mRawLinear = rawValue;
    }

    @Override
    public long getAbsoluteEndPosition() {
        return mAbsoluteEndPosition;
    }

    @Override
    public long getAbsoluteStartPosition() {
        return mAbsoluteStartPosition;
    }

    @Override
    public CreativeClicks getCreativeClicks() {
        return mVideoClicks;
    }

    @Override
    public long getDuration() {
        // End minus start, e.g. a creative from 10000 to 25000 gives 15000.
        return mAbsoluteEndPosition - mAbsoluteStartPosition;
    }

    @Override
    public T getRawValue() {
        return mRawLinear;
    }

    @Override
    public long getSkipOffset() {
        return mSkipOffset;
    }

    @Override
    public List<TrackingEvent> getTrackingEventsForType(TrackingType type) {
        // Looks up this creative's own tracking events by type in the multimap given at
        // construction.
        return mTrackingMultimap.get(type);
    }

    @Override
    public Ad.Type getType() {
        return mAdType;
    }

    @Override
    public URI getUri() {
        return mUri;
    }
}
