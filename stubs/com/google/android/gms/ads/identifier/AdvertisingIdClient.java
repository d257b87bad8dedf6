// Stand-in for Google Play services' advertising id client: an ad service; the served client needs Google Play services.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import java.io.IOException;

/**
 * Stand-in: answers as a device without Play services does, from the device's own advertising
 * settings ("advertising_id", "limit_ad_tracking"); with no identifier there, Play services are
 * reported as not available.
 */
public class AdvertisingIdClient {
  public static final class Info {
    private final String id;
    private final boolean limitAdTrackingEnabled;

    public Info(String id, boolean limitAdTrackingEnabled) {
      this.id = id;
      this.limitAdTrackingEnabled = limitAdTrackingEnabled;
    }

    public String getId() {
      return id;
    }

    public boolean isLimitAdTrackingEnabled() {
      return limitAdTrackingEnabled;
    }
  }

  /** Blocking, so like the served client it refuses the main thread. */
  public static Info getAdvertisingIdInfo(Context context)
      throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
    }
    // IOException and GooglePlayServicesRepairableException, which the Play services client throws
    // on a failed connection or an outdated Play services, never come from here.
    String id = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
    if (id == null) {
      throw new GooglePlayServicesNotAvailableException();
    }
    return new Info(id, Settings.Secure.getInt(context.getContentResolver(), "limit_ad_tracking", 0) == 1);
  }
}
