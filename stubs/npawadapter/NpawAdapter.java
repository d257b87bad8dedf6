// Stand-in for the NPAW video analytics player adapter: an analytics service that no registry serves.
package npawadapter;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerLibraryInfo;

/** Connects the analytics plugin to an ExoPlayer. */
public class NpawAdapter {
  public NpawAdapter(ExoPlayer player) {
  }

  /** The adapter's name and the ExoPlayer version it watches. */
  public String getVersion() {
    return "ExoPlayer adapter " + ExoPlayerLibraryInfo.VERSION;
  }
}
