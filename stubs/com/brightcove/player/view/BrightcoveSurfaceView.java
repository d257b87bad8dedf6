// Stand-in for the video player SDK: a player and renderer that no registry serves.
package com.brightcove.player.view;

import android.content.Context;
import android.view.SurfaceView;

/** The surface the video is drawn on. */
public class BrightcoveSurfaceView extends SurfaceView {
  public BrightcoveSurfaceView(Context context) {
    super(context);
  }
}
