// Stand-in for androidx.tvprovider's PreviewProgram: the package is not served; this replacement keeps a program row as TvContract columns.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.media.tv.TvContract;
import android.net.Uri;

/** Replacement: one row of the provider's preview programs table. */
public final class PreviewProgram {
  private final ContentValues mValues;

  /**
   * Unlike the androidx class, which also offers getters such as getChannelId and getTitle and a
   * static fromCursor, this stub keeps its values hidden behind toContentValues alone.
   */
  private PreviewProgram(ContentValues values) {
    mValues = values;
  }

  public ContentValues toContentValues() {
    return new ContentValues(mValues);
  }

  /**
   * Only eight setters exist here, while the androidx Builder also has others, such as setWeight,
   * setDurationMillis and setPosterArtAspectRatio.
   */
  public static final class Builder {
    private final ContentValues mValues = new ContentValues();

    public Builder setChannelId(long channelId) {
      mValues.put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId);
      return this;
    }

    public Builder setType(int type) {
      mValues.put(TvContract.PreviewPrograms.COLUMN_TYPE, type);
      return this;
    }

    public Builder setTitle(String title) {
      mValues.put(TvContract.PreviewPrograms.COLUMN_TITLE, title);
      return this;
    }

    public Builder setDescription(String description) {
      mValues.put(TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION, description);
      return this;
    }

    public Builder setPosterArtUri(Uri posterArtUri) {
      return putUri(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI, posterArtUri);
    }

    public Builder setIntentUri(Uri intentUri) {
      return putUri(TvContract.PreviewPrograms.COLUMN_INTENT_URI, intentUri);
    }

    public Builder setPreviewVideoUri(Uri previewVideoUri) {
      return putUri(TvContract.PreviewPrograms.COLUMN_PREVIEW_VIDEO_URI, previewVideoUri);
    }

    public Builder setThumbnailUri(Uri thumbnailUri) {
      return putUri(TvContract.PreviewPrograms.COLUMN_THUMBNAIL_URI, thumbnailUri);
    }

    public PreviewProgram build() {
      return new PreviewProgram(new ContentValues(mValues));
    }

    private Builder putUri(String column, Uri uri) {
      mValues.put(column, uri == null ? null : uri.toString());
      return this;
    }
  }
}
