// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.model;

import java.util.HashMap;
import java.util.Map;

/** One playable location of a video; its URL is its "url" property. */
public class Source {
  private final Map<String, Object> properties = new HashMap<>();

  public Source(String url, DeliveryType deliveryType) {
    properties.put("url", url);
    properties.put("deliveryType", deliveryType);
  }

  public Map<String, Object> getProperties() {
    return properties;
  }

  public String getUrl() {
    Object url = properties.get("url");
    return url == null ? null : url.toString();
  }
}
