// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.edge;

import android.net.Uri;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;

/** Carries a playback authorization token, held as a query parameter of the source URLs. */
public class BrightcoveTokenAuthorizer {
  private static final String TOKEN_PARAMETER = "token";

  /** The token of the first source URL that carries one, or null. */
  public String findAuthorizationToken(Video video) {
    for (SourceCollection collection : video.getSourceCollections().values()) {
      for (Source source : collection.getSources()) {
        String url = source.getUrl();
        if (url == null) continue;
        String token = Uri.parse(url).getQueryParameter(TOKEN_PARAMETER);
        if (token != null) return token;
      }
    }
    return null;
  }

  /** Adds the token to every source URL that lacks it. */
  public void configure(Video video, String token) {
    for (SourceCollection collection : video.getSourceCollections().values()) {
      for (Source source : collection.getSources()) {
        String url = source.getUrl();
        if (url == null || Uri.parse(url).getQueryParameter(TOKEN_PARAMETER) != null) continue;
        source.getProperties().put("url",
            Uri.parse(url).buildUpon().appendQueryParameter(TOKEN_PARAMETER, token).build().toString());
      }
    }
  }
}
