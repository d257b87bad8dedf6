// Stand-in for androidx.tvprovider's ChannelLogoUtils: the package is not served; this replacement hands the logo to the provider through the ContentResolver.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.tv.TvContract;
import java.io.ByteArrayOutputStream;
import tvprovider.TvProviderStandIn;

/**
 * Replacement: stores a channel's logo as a PNG at the channel's logo URI. androidx writes it through a file
 * descriptor; here the bytes go in an update that the TV provider stand-in takes (see TvProviderStandIn).
 */
public final class ChannelLogoUtils {
  private ChannelLogoUtils() {}

  /** False when the provider does not take the logo, as in androidx. */
  public static boolean storeChannelLogo(Context context, long channelId, Bitmap logo) {
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    // The boolean that compress returns is ignored here, while androidx returns it as the result.
    logo.compress(Bitmap.CompressFormat.PNG, 100, png);
    ContentValues values = new ContentValues();
    values.put(TvProviderStandIn.COLUMN_LOGO, png.toByteArray());
    return context.getContentResolver().update(TvContract.buildChannelLogoUri(channelId), values, null, null) == 1;
  }
}
