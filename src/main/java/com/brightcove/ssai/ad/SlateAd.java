/*
 * Represents a slate filler ad that covers a fixed time span and holds no creative data. The
 * constructor requires the start position to be strictly before the end position. Duration is
 * derived from the two positions, and every tracking, click and companion query returns an empty
 * result. The raw getters return Optional.empty() and the skip offset is -1.
 */
package com.brightcove.ssai.ad;

import com.brightcove.player.data.Optional;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.List;

class SlateAd implements Ad {
  private final long mAbsoluteStartPosition;
  private final long mAbsoluteEndPosition;
  private final String mId;
  private final String mTitle;

  SlateAd(long absoluteStartPosition, long absoluteEndPosition) {
    // Equal positions are rejected too, so a start of 5000 with an end of 5000 throws; this keeps
    // getDuration strictly positive.
    if (absoluteStartPosition >= absoluteEndPosition) {
      throw new IllegalArgumentException("The absolute start position cannot be greater or equal than the "
                                         + "absolute end position");
    }

    mAbsoluteStartPosition = absoluteStartPosition;
    mAbsoluteEndPosition = absoluteEndPosition;
    // The id and title are fixed values and are not taken from any input.
    mId = "";
    mTitle = "";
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
  public Category getCategory() {
    return Category.SLATE;
  }

  @Override
  public int getCompanionCount() {
    return 0;
  }

  @Override
  public CreativeClicks getCreativeClicks() {
    return null;
  }

  @Override
  public List<TrackingEvent> getCreativeTrackingEvents(com.brightcove.ssai.ad.TrackingType trackingType,
                                                       Type creativeType) {
    return Collections.emptyList();
  }

  @Override
  public long getDuration() {
    // Derived from the validated positions, so a start of 5000 and an end of 20000 give 15000.
    return mAbsoluteEndPosition - mAbsoluteStartPosition;
  }

  @Override
  public String getId() {
    return mId;
  }

  /**
   * The raw getters return an empty Optional typed as Object, not null, so callers must check for
   * an Optional.
   */
  @Override
  public Object getRawAd() {
    return Optional.empty();
  }

  @Override
  public Object getRawCompanion() {
    return Optional.empty();
  }

  @Override
  public Object getRawCreative() {
    return Optional.empty();
  }

  /**
   * Uses the same -1 that CreativeType.UNSUPPORTED returns for its skip offset.
   */
  @Override
  public long getSkipOffset() {
    return -1;
  }

  @Override
  public String getTitle() {
    return mTitle;
  }

  @Override
  public List<TrackingEvent> getTrackingEvents(TrackingType trackingType) {
    return Collections.emptyList();
  }

  @Override
  public boolean hasCompanions() {
    return false;
  }

  /**
   * Reports itself as linear even though it has no creative behind it.
   */
  @Override
  public boolean isLinear() {
    return true;
  }
}
