package com.brightcove.ssai.ad;

import com.brightcove.player.util.functional.Function2;
import com.brightcove.ssai.exception.InvalidVMAPException;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;

/**
 * {@code AdBreak} represents a collection of ads.
 */
public class AdBreak {
    private String mId;
    private long mStartPosition;
    private long mEndPosition;
    private Deque<Ad> mAds;

    private AdBreak(String id, long startPosition, long endPosition, Deque<Ad> ads) {
        mId = id;
        mStartPosition = startPosition;
        mEndPosition = endPosition;
        mAds = ads;
    }

    /**
     * Builds a break entirely through the supplied mapper. The position goes in as the mapper's
     * second argument. AdBreakMapper uses it as the base from which the break's start is computed.
     */
    public static <T> AdBreak create(Long position,
                                     T vmapAdBreak,
                                     Function2<T, Long, AdBreak> mapper) throws InvalidVMAPException {
        return mapper.apply(vmapAdBreak, position);
    }

    /**
     * Create AdBreak instance for slate handling.
     *
     * @param start A position where slate will start.
     * @param end A position where slate will end.
     * @return New instance of AdBreak containing SlateAd.
     */
    public static AdBreak createSlate(long start, long end) {
        // A slate break holds exactly one SlateAd covering the same span as the break, and has an
        // empty id.
        SlateAd slateAd = new SlateAd(start, end);
        Deque<Ad> ads = new ArrayDeque<>();
        ads.add(slateAd);
        return new AdBreak("", start, end, ads);
    }

    /**
     * Returns the (end) position of this {@link AdBreak} in milliseconds.
     *
     * @return Absolute end position of this {@code break} in milliseconds.
     */
    public long getAbsoluteEndPosition() {
        return mEndPosition;
    }

    /**
     * Returns the (start) position of this {@link AdBreak} in milliseconds.
     *
     * @return Absolute start position of this {@code break} in milliseconds.
     */
    public long getAbsoluteStartPosition() {
        return mStartPosition;
    }

    /**
     * Returns the {@link Ad} that spans the absolute {@code position} as long as the {@code position}
     * is within range.
     *
     * @param position Absolute position in milliseconds. It is the position as observed by the
     *                 player.
     * @return An {@link Ad} object or {@code null}.
     */
    public Ad<?> getAdAt(long position) {
        Ad<?> ad = null;

        // No early exit, so when ranges touch or overlap the last matching ad wins. Both ends are
        // inclusive. With ads at 0-10000 and 10000-20000, position 10000 returns the second.
        for (Ad<?> entry: mAds) {
            if (position >= entry.getAbsoluteStartPosition()
                    && position <= entry.getAbsoluteEndPosition()) {
                ad = entry;
            }
        }

        return ad;
    }

    /**
     * Returns all {@link Ad} objects that comprise this {@code break}
     *
     * @throws UnsupportedOperationException when attempting to modify the returned value.
     * @return A collection of {@link Ad} objects that comprise this {@code break}
     */
    public Collection<Ad> getAds() {
        // A read-only view over the internal deque, not a copy.
        return Collections.unmodifiableCollection(mAds);
    }

    /**
     * Returns the duration of this {@link AdBreak} instance in milliseconds.
     * The duration is calculated by subtracting the start time from the end time.
     *
     * @return The duration of this {@link AdBreak} in milliseconds.
     */
    public long getDuration() {
        // Uses the stored end. AdBreakMapper may have clamped that end to the payload length, so
        // this can be shorter than the VMAP duration.
        return mEndPosition - mStartPosition;
    }

    /**
     * Returns the id value of this {@link AdBreak} instance.
     *
     * @return This {@code break}'s {@code id}.
     */
    public String getId() {
        return mId;
    }

    /**
     * Return true when this is slate {@code AdBreak}, otherwise return false.
     * @return True if slate {@code AdBreak}.
     */
    public boolean isSlate() {
        // True if any ad is a slate, not only when every ad is.
        boolean isSlate = false;

        for (Ad ad : getAds()) {
            if (ad.getCategory() == Ad.Category.SLATE) {
                isSlate = true;
                break;
            }
        }

        return isSlate;
    }

    /**
     * @param start {@link AdBreak} starting position in milliseconds.
     * @param end {@link AdBreak} ending position in milliseconds.
     * @param ads A non-null collection of {@link Ad} objects.
     * @return An instance of a {@link AdBreak} object.
     */
    public static AdBreak create(long start, long end, Collection<Ad> ads) {
        // Copies the ads into a new deque, so later changes to the caller's collection are not
        // seen. A null collection or a null element makes ArrayDeque throw NullPointerException.
        return new AdBreak("", start, end, new ArrayDeque<Ad>(ads));
    }

    /**
     * @param id The id of the ad break.
     * @param start {@link AdBreak} starting position in milliseconds.
     * @param end {@link AdBreak} ending position in milliseconds.
     * @param ads A non-null collection of {@link Ad} objects.
     * @return An instance of a {@link AdBreak} object.
     */
    public static AdBreak create(String id,
                                 long start,
                                 long end,
                                 Collection<Ad> ads) {
        return new AdBreak(id, start, end, new ArrayDeque<Ad>(ads));
    }
}
