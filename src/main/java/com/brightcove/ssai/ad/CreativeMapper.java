/*
 * Turns the parsed VAST creatives of one ad into a single ad Creative. apply finds the linear
 * creative and maps it to a LINEAR CreativeType, with its time span, tracking events and clicks.
 * Only after that does it map the companion ads, and each companion gets the linear's skip offset
 * and start and end positions. The linear's end position is capped at the payload length given to
 * the constructor. With no linear creative, the result holds CreativeType.UNSUPPORTED and an empty
 * companion list.
 */
package com.brightcove.ssai.ad;

import com.brightcove.iab.vast.BaseClick;
import com.brightcove.iab.vast.ClickTracking;
import com.brightcove.iab.vast.Companion;
import com.brightcove.iab.vast.CompanionAds;
import com.brightcove.iab.vast.CompanionClickTracking;
import com.brightcove.iab.vast.Creative;
import com.brightcove.iab.vast.CustomClick;
import com.brightcove.iab.vast.Linear;
import com.brightcove.iab.vast.Tracking;
import com.brightcove.iab.vast.VideoClicks;
import com.brightcove.player.util.collection.Multimap;
import com.brightcove.player.util.functional.Function2;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class CreativeMapper implements Function2<List<Creative>, Long, com.brightcove.ssai.ad.Creative> {

  private static final String TAG = CreativeMapper.class.getSimpleName();
  /**
   * Upper bound for a linear creative's absolute end position, in the same units as the positions
   * passed to apply.
   */
  private final long mPayloadLength;

  CreativeMapper(long payloadLength) {
    mPayloadLength = payloadLength;
  }

  /**
   * Keeps looping after a match, so the last COMPANION_ADS creative in the list wins; returns null
   * when there is none.
   */
  private CompanionAds findCompanionAds(List<Creative> creatives) {
    CompanionAds companionAds = null;

    for (Creative creative : creatives) {
      if (creative.getType() == Creative.Type.COMPANION_ADS) {
        companionAds = creative.getCompanionAds();
      }
    }

    return companionAds;
  }

  /**
   * Like findCompanionAds, the last LINEAR creative wins, and the result is null when the list has
   * none.
   */
  private Linear findLinearCreative(List<Creative> creatives) {
    Linear linear = null;

    for (Creative creative : creatives) {
      if (creative.getType() == Creative.Type.LINEAR) {
        linear = creative.getLinear();
      }
    }

    return linear;
  }

  /**
   * The Click type comes from the caller, so any BaseClick subclass can become a click-through,
   * tracking or custom click; only its id and URI are copied.
   */
  private Click mapClick(Click.Type type, BaseClick baseClick) {
    String id = baseClick.getId();
    URI uri = baseClick.getTextAsUri();

    return new ClickBase(type, id, uri);
  }

  /**
   * The static resource URI becomes the companion's URI, so callers must pass only companions
   * whose static resource is non-null.
   */
  private CreativeType mapCompanion(Companion companion, long skipOffset, long absoluteStartPosition,
                                    long absoluteEndPosition) {
    return CreativeTypes.createCompanion(absoluteStartPosition, absoluteEndPosition, skipOffset,
                                         companion.getStaticResource().getTextAsUri(),
                                         mapTrackingEvents(companion.getTrackingEvents()),
                                         mapCompanionClicks(companion),
                                         companion);
  }

  /**
   * Returns the shared empty list when there are no companions, and drops companions without a
   * static resource; for example, three companions with one lacking a resource give a list of two.
   */
  private List<CreativeType<?>> mapCompanionAds(CompanionAds companionAds,
                                                CreativeType creativeType) {
    List<Companion> companions = companionAds.getCompanionList();
    List<CreativeType<?>> creativeTypes = Collections.emptyList();

    if (companions != null && !companions.isEmpty()) {
      creativeTypes = new ArrayList<>();

      for (Companion companion : companions) {
        if (companion.getStaticResource() != null) {
          CreativeType mappedCompanion = mapCompanion(companion,
                                                      creativeType.getSkipOffset(),
                                                      creativeType.getAbsoluteStartPosition(),
                                                      creativeType.getAbsoluteEndPosition());

          creativeTypes.add(mappedCompanion);
        }
      }
    }

    return creativeTypes;
  }

  /**
   * Returns null when there is no click-through URI, even if click-tracking entries exist; the
   * click-through gets a null id and null tracking entries are skipped.
   */
  private CreativeClicks mapCompanionClicks(Companion companion) {
    URI uri = companion.getCompanionClickThroughAsUri();
    CreativeClicks clicks = null;

    if (uri != null) {
      Click clickThrough = new ClickBase(Click.Type.CLICK_THROUGH, null, uri);
      List<Click> clickTrackings = new ArrayList<>();
      List<CompanionClickTracking> clickTrackingList = companion.getCompanionClickTrackingList();

      for (CompanionClickTracking clickTracking : clickTrackingList) {
        if (clickTracking != null) {
          clickTrackings.add(mapClick(Click.Type.CLICK_TRACKING, clickTracking));
        }
      }

      clicks = CreativeClicks.createCompanionClicks(clickThrough, clickTrackings);
    }

    return clicks;
  }

  /**
   * The duration comes from microseconds divided by Timeline.MILLISECONDS_IN_MICROS; for example,
   * start 10000, duration 30000 and payload 35000 give end min(40000, 35000) = 35000.
   */
  private CreativeType mapLinear(Linear linear, long absoluteStartPosition) {
    long duration = linear.getDurationUs() / Timeline.MILLISECONDS_IN_MICROS;
    long skipOffset = linear.getSkipoffsetAsPosition();
    CreativeClicks clicks = mapVideoClicks(linear.getVideoClicks());
    long absoluteEndPosition = absoluteStartPosition + duration;

    return CreativeTypes.createLinear(absoluteStartPosition, Math.min(absoluteEndPosition, mPayloadLength),
                                      skipOffset, mapTrackingEvents(linear.getTrackingEvents()),
                                      clicks, linear);
  }

  /**
   * Entries without a URI are dropped. A PROGRESS entry is kept only when its offset is not -1,
   * and its offset is converted the same way as the linear duration; every other entry,
   * UNSUPPORTED ones included, is stored under its mapped type.
   */
  private Multimap<TrackingType, TrackingEvent> mapTrackingEvents(List<Tracking> trackings) {
    Multimap<TrackingType, TrackingEvent> trackingEventMap = new Multimap<>();

    for (Tracking tracking : trackings) {
      TrackingType trackingEvent = mapTrackingType(tracking.getEventAsEnum());

      if (tracking.getTextAsUri() != null) {
        if (trackingEvent == TrackingType.PROGRESS) {
          if (tracking.getOffsetUs() != -1) {
            trackingEventMap.put(trackingEvent,
                    TrackingEvent.create(tracking.getTextAsUri(), tracking.getOffsetUs() / Timeline.MILLISECONDS_IN_MICROS, tracking));
          }
        } else {
          trackingEventMap.put(trackingEvent,
                  TrackingEvent.create(tracking.getTextAsUri(), tracking));
        }
      }
    }

    return trackingEventMap;
  }

  /**
   * Each VAST tracking type maps to the TrackingType of the same name; any type not listed falls
   * to UNSUPPORTED through default.
   */
  private TrackingType mapTrackingType(Tracking.Type type) {
    switch (type) {

      case UNSUPPORTED:
        return TrackingType.UNSUPPORTED;

      case CREATIVE_VIEW:
        return TrackingType.CREATIVE_VIEW;

      case START:
        return TrackingType.START;

      case FIRST_QUARTILE:
        return TrackingType.FIRST_QUARTILE;

      case MIDPOINT:
        return TrackingType.MIDPOINT;

      case THIRD_QUARTILE:
        return TrackingType.THIRD_QUARTILE;

      case COMPLETE:
        return TrackingType.COMPLETE;

      case PROGRESS:
        return TrackingType.PROGRESS;

      case PAUSE:
        return TrackingType.PAUSE;

      case RESUME:
        return TrackingType.RESUME;

      case SKIP:
        return TrackingType.SKIP;

      case FULLSCREEN:
        return TrackingType.FULLSCREEN;

      case EXIT_FULLSCREEN:
        return TrackingType.EXIT_FULLSCREEN;

      default:
        return TrackingType.UNSUPPORTED;
    }
  }

  /**
   * Returns null unless a click-through is present; null click-tracking and custom-click entries
   * are skipped before CreativeClicks is built.
   */
  private CreativeClicks mapVideoClicks(VideoClicks videoClicks) {
    CreativeClicks clicks = null;

    if (videoClicks != null && videoClicks.getClickThrough() != null) {
      Click clickThrough = mapClick(Click.Type.CLICK_THROUGH, videoClicks.getClickThrough());
      List<Click> clickTrackings = new ArrayList<>();
      List<ClickTracking> clickTrackingList = videoClicks.getClickTrackingList();

      for (ClickTracking clickTracking : clickTrackingList) {
        if (clickTracking != null) {
          clickTrackings.add(mapClick(Click.Type.CLICK_TRACKING, clickTracking));
        }
      }

      List<Click> customClicks = new ArrayList<>();
      List<CustomClick> customClickList = videoClicks.getCustomClick();

      for (CustomClick customClick : customClickList) {
        if (customClick != null) {
          customClicks.add(mapClick(Click.Type.CUSTOM_CLICK, customClick));
        }
      }

      clicks = CreativeClicks.createVideoClicks(clickThrough, clickTrackings, customClicks);
    }

    return clicks;
  }

  @Override public com.brightcove.ssai.ad.Creative apply(List<Creative> creatives, Long absoluteStartPosition) {
    Linear linear = findLinearCreative(creatives);
    CreativeType creativeType = CreativeType.UNSUPPORTED;
    List<CreativeType<?>> companionCreativeTypes = Collections.emptyList();

    if (linear != null) {
      creativeType = mapLinear(linear, absoluteStartPosition);
    }

    // mapLinear always builds a new object, so this test passes exactly when a linear creative was
    // found; companions are never mapped without a linear.
    if (creativeType != CreativeType.UNSUPPORTED) {
      CompanionAds companionAds = findCompanionAds(creatives);

      if (companionAds != null) {
        companionCreativeTypes = mapCompanionAds(companionAds, creativeType);
      }
    }

    return Creatives.create(creativeType, companionCreativeTypes);
  }
}
