// Stand-in for the NPAW video analytics plugin: an analytics service that no registry serves.
package npaw;

import android.app.Activity;
import android.content.Context;
import npawadapter.NpawAdapter;

/**
 * An analytics session for one player. It reports nothing anywhere; it keeps its state so a run can
 * read it: the adapter attached, whether it is monitoring (an adapter is attached and monitoring
 * was not stopped), whether the session was stopped, and whether it was released.
 */
public class NpawPlugin {
  private final NpawParsedOptions options;
  private NpawAdapter adapter;
  private boolean monitoring;
  private boolean sessionStopped;
  private boolean released;

  public NpawPlugin(NpawParsedOptions options, Context context) {
    this.options = options;
  }

  public void setActivity(Activity activity) {
  }

  public String getAccountCode() {
    return options.accountCode;
  }

  public NpawAdapter getAdapter() {
    return adapter;
  }

  /** Attaches the player adapter and starts monitoring it. */
  public void setAdapter(NpawAdapter adapter) {
    this.adapter = adapter;
    monitoring = adapter != null;
  }

  public boolean isMonitoring() {
    return monitoring;
  }

  public void stopMonitoring() {
    monitoring = false;
  }

  public boolean isSessionStopped() {
    return sessionStopped;
  }

  public void stopSession() {
    sessionStopped = true;
  }

  public boolean isReleased() {
    return released;
  }

  /** Ends the plugin: monitoring stops and the adapter is let go. */
  public void release() {
    monitoring = false;
    adapter = null;
    released = true;
  }
}
