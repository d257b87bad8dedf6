// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.util;

import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import java.util.Iterator;
import java.util.Map;

/** Helpers on a video's properties and sources. */
public final class VideoUtil {
  private VideoUtil() {}

  /**
   * False only when the video carries a "manifestTtl" (seconds) and its "manifestTimestamp" (ms,
   * wall clock) is older than that.
   */
  public static boolean isManifestTtlValid(Video video) {
    Object ttl = video.getProperties().get("manifestTtl");
    Object timestamp = video.getProperties().get("manifestTimestamp");
    if (!(ttl instanceof Number) || !(timestamp instanceof Number)) return true;
    long expiry = ((Number) timestamp).longValue() + ((Number) ttl).longValue() * 1000L;
    return System.currentTimeMillis() < expiry;
  }

  /** Keeps only the sources of the given delivery type. */
  public static void filterSourcesOnDeliveryType(Video video, DeliveryType deliveryType) {
    Iterator<Map.Entry<DeliveryType, SourceCollection>> iterator = video.getSourceCollections().entrySet().iterator();
    while (iterator.hasNext()) {
      if (iterator.next().getKey() != deliveryType) iterator.remove();
    }
  }

  /** Drops the caption files listed beside the video ("captionSources"). */
  public static void removeSidecarClosedCaptionSources(Video video) {
    video.getProperties().remove("captionSources");
  }
}
