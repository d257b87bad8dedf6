// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.model;

import android.net.Uri;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** A video: its properties ("id", "referenceId", "duration", ...) and its sources by delivery type. */
public class Video {
  private final Map<String, Object> properties = new HashMap<>();
  private final Map<DeliveryType, SourceCollection> sourceCollections = new LinkedHashMap<>();

  /** A video with one source, filed under HLS for .m3u8, DASH for .mpd, otherwise UNKNOWN. */
  public static Video createVideo(String url) {
    String path = Uri.parse(url).getPath();
    String name = (path == null ? url : path).toLowerCase(Locale.ROOT);
    DeliveryType type = DeliveryType.UNKNOWN;
    if (name.endsWith(".m3u8")) {
      type = DeliveryType.HLS;
    } else if (name.endsWith(".mpd")) {
      type = DeliveryType.DASH;
    }
    return createVideo(url, type);
  }

  /** A video with one source filed under the given delivery type. */
  public static Video createVideo(String url, DeliveryType deliveryType) {
    Video video = new Video();
    video.sourceCollections.put(deliveryType, new SourceCollection(new Source(url, deliveryType)));
    return video;
  }

  public Map<String, Object> getProperties() {
    return properties;
  }

  public Map<DeliveryType, SourceCollection> getSourceCollections() {
    return sourceCollections;
  }

  public String getId() {
    Object id = properties.get("id");
    return id == null ? null : id.toString();
  }

  public String getReferenceId() {
    Object referenceId = properties.get("referenceId");
    return referenceId == null ? null : referenceId.toString();
  }

  /** The "duration" property in ms, or -1 when there is none. */
  public int getDuration() {
    Object duration = properties.get("duration");
    return duration instanceof Number ? ((Number) duration).intValue() : -1;
  }

  /** {@link #getDuration()} as a long. */
  public long getDurationLong() {
    return getDuration();
  }
}
