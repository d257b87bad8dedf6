// Stand-in for Google Play services' advertising id client: an ad service that needs Play services on the device.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/** Stand-in: reads the device's advertising id and limit-ad-tracking setting from Settings.Secure. */
public class AdvertisingIdClient {

  public static Info getAdvertisingIdInfo(Context context)
      throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
    String id = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
    boolean limited = Settings.Secure.getInt(context.getContentResolver(), "limit_ad_tracking", 0) != 0;
    return new Info(id, limited);
  }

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
}
