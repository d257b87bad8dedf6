// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.captioning;

import android.net.Uri;
import android.util.Pair;
import java.util.ArrayList;
import java.util.List;

/** The view's captions: the caption files added, whether captions show, and in which language. */
public class ClosedCaptioningController {
  public final List<Pair<Uri, BrightcoveCaptionFormat>> captionSources = new ArrayList<>();
  public boolean enabled;
  public String locale;
}
