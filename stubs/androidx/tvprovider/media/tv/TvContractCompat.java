// Stand-in for androidx.tvprovider's TvContractCompat: the package is not served; this replacement works over android.media.tv.TvContract.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.content.Context;
import android.media.tv.TvContract;
import android.net.Uri;
import android.provider.BaseColumns;

/** Replacement: the TV provider's URIs and columns, as TvContract names them. */
public final class TvContractCompat {
  private TvContractCompat() {}

  public static final class Channels {
    public static final Uri CONTENT_URI = TvContract.Channels.CONTENT_URI;
    public static final String _ID = BaseColumns._ID;
    public static final String COLUMN_DISPLAY_NAME = TvContract.Channels.COLUMN_DISPLAY_NAME;
    public static final String COLUMN_BROWSABLE = TvContract.Channels.COLUMN_BROWSABLE;
    public static final String TYPE_PREVIEW = TvContract.Channels.TYPE_PREVIEW;

    private Channels() {}
  }

  public static final class PreviewPrograms {
    public static final Uri CONTENT_URI = TvContract.PreviewPrograms.CONTENT_URI;
    public static final int TYPE_CLIP = TvContract.PreviewPrograms.TYPE_CLIP;

    private PreviewPrograms() {}
  }

  public static Uri buildChannelUri(long channelId) {
    return TvContract.buildChannelUri(channelId);
  }

  public static Uri buildPreviewProgramUri(long previewProgramId) {
    return TvContract.buildPreviewProgramUri(previewProgramId);
  }

  /**
   * The TV system answers this request through the launcher, which makes an app's channel browsable in the
   * provider. That host is not here, so its answer is written to the provider directly.
   */
  public static void requestChannelBrowsable(Context context, long channelId) {
    ContentValues values = new ContentValues();
    values.put(Channels.COLUMN_BROWSABLE, 1);
    context.getContentResolver().update(buildChannelUri(channelId), values, null, null);
  }
}
