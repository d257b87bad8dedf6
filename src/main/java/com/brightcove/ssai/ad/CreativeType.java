/*
 * Describes one mapped creative, linear or companion, generic over the raw parsed object it came
 * from. It gives access to the creative's URI, its tracking events by type, its absolute
 * positions, duration, skip offset and clicks. UNSUPPORTED is a shared sentinel whose getters all
 * return -1, null or an empty list.
 */
package com.brightcove.ssai.ad;

import com.brightcove.ssai.tracking.TrackingEvent;

import java.net.URI;
import java.util.Collections;
import java.util.List;

interface CreativeType<T> {
  /**
   * CreativeMapper.apply compares against this instance by identity to tell whether a linear
   * creative was mapped, so it must stay a single shared object.
   */
  CreativeType UNSUPPORTED = new CreativeType() {
    @Override
    public URI getUri() {
      return null;
    }

    @Override
    public List<TrackingEvent> getTrackingEventsForType(TrackingType type) {
      return Collections.emptyList();
    }

    @Override
    public Ad.Type getType() {
      return Ad.Type.UNSUPPORTED;
    }

    @Override
    public long getAbsoluteStartPosition() {
      return -1;
    }

    @Override
    public long getAbsoluteEndPosition() {
      return -1;
    }

    @Override
    public long getSkipOffset() {
      return -1;
    }

    @Override
    public CreativeClicks getCreativeClicks() {
      return null;
    }

    @Override
    public Object getRawValue() {
      return null;
    }

    @Override
    public long getDuration() {
      return -1;
    }
  };

  URI getUri();
  List<TrackingEvent> getTrackingEventsForType(TrackingType type);
  Ad.Type getType();
  long getAbsoluteStartPosition();
  long getAbsoluteEndPosition();
  long getDuration();
  long getSkipOffset();
  CreativeClicks getCreativeClicks();
  T getRawValue();
}
