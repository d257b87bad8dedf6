package com.brightcove.ssai.ad;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;

/**
 * {@code AdPod} represents a collection of ad breaks.
 */
public class AdPod {
    /**
     * Relative to the manifest. The absolute positions come from the breaks themselves.
     */
    private long mRelativeStartPosition;
    private final Deque<AdBreak> mAdBreakList;

    private AdPod(long relativeStartPosition, Deque<AdBreak> adBreakList) {
        mRelativeStartPosition = relativeStartPosition;
        mAdBreakList = adBreakList;
    }

    public static AdPod create(long relativeStartPosition) {
        return new AdPod(relativeStartPosition, new ArrayDeque<AdBreak>());
    }

    /**
     * -1 marks "no position". The start, end and duration getters also return -1 while there are
     * no breaks.
     */
    public static AdPod empty() {
        return new AdPod(-1, new ArrayDeque<AdBreak>());
    }

    public void addAdBreak(AdBreak adBreak) {
        // Breaks must be added in chronological order, because the start and end getters read only
        // the first and last entries.
        mAdBreakList.addLast(adBreak);
    }

    /**
     * Returns the (end) position of this {@link AdPod} in milliseconds. The position is a value
     * that the player would understand vs a relative absolute position as observed from an ad
     * manager's perspective.
     *
     * @return Absolute end position of this pod in milliseconds.
     */
    public long getAbsoluteEndPosition() {
        if (mAdBreakList.isEmpty()) {
            return -1;
        }

        return mAdBreakList.peekLast().getAbsoluteEndPosition();
    }

    /**
     * Returns the (start) position of this {@link AdPod} in milliseconds. The position is a value
     * that the player would understand vs a relative absolute position as observed from an ad
     * manager's perspective.
     *
     * @return Absolute start position of this pod in milliseconds.
     */
    public long getAbsoluteStartPosition() {
        if (mAdBreakList.isEmpty()) {
            return -1;
        }

        return mAdBreakList.peekFirst().getAbsoluteStartPosition();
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
        // Returns null when no break covers the position, or when the covering break has no ad
        // there.
        AdBreak adBreak = getAdBreakAt(position);

        if (adBreak != null) {
            return adBreak.getAdAt(position);
        }

        return null;
    }

    /**
     * Returns the {@link AdBreak} that spans the absolute {@code position} as long as the {@code position}
     * is within range.
     *
     * @param position Absolute position in milliseconds. It is the position as observed by the
     *                 player.
     * @return An {@link AdBreak} object or {@code null}.
     */
    public AdBreak getAdBreakAt(long position) {
        AdBreak adBreak = null;

        // No early exit and inclusive ends, so at a shared boundary the later break is returned.
        for (AdBreak entry: mAdBreakList) {
            if (position >= entry.getAbsoluteStartPosition()
                    && position <= entry.getAbsoluteEndPosition()) {
                adBreak = entry;
            }
        }

        return adBreak;
    }

    /**
     * Returns all {@link AdBreak} objects that comprise this {@code pod}.
     *
     * @throws UnsupportedOperationException when attempting to modify the returned value.
     * @return A collection of {@link AdBreak} objects that comprise this {@code pod}.
     */
    public Collection<AdBreak> getAdBreakList() {
        return Collections.unmodifiableCollection(mAdBreakList);
    }

    /**
     * Returns the duration of this {@link AdPod} instance in milliseconds. The duration is
     * computed by subtracting the start time from the end time in milliseconds.
     *
     * @return The duration of this {@link AdPod} in milliseconds, or -1 when empty.
     */
    public long getDuration() {
        // Spans from the first break's start to the last break's end, including gaps. Breaks at
        // 0-30000 and 60000-75000 give 75000, not 45000.
        return mAdBreakList.isEmpty() ? -1 : mAdBreakList.peekLast().getAbsoluteEndPosition()
                    - mAdBreakList.peekFirst().getAbsoluteStartPosition();
    }

    /**
     * The relative position of this {@link AdPod} as indicated from the manifest representation.
     *
     * @return Relative start position of this pod in milliseconds.
     */
    public long getRelativeStartPosition() {
        return mRelativeStartPosition;
    }

    /**
     * Whether or not this {@code pod} is empty. An {@code empty} pod is valid and indicates that
     * no ads are in list.
     *
     * @return {@code True} when this {@code pod} is empty, otherwise {@code false}.
     */
    public boolean isEmpty() {
        return mAdBreakList.isEmpty();
    }

    public static AdPod create(long relativeStartPosition, Deque<AdBreak> adBreakList) {
        // Copies the deque, so later changes to the caller's deque do not affect this pod.
        return new AdPod(relativeStartPosition, new ArrayDeque<AdBreak>(adBreakList));
    }
}
