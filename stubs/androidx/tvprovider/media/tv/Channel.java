// Stand-in for androidx.tvprovider's Channel: the package is not served; this replacement keeps a channel row as TvContract columns.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.provider.BaseColumns;

/** Replacement: one row of the provider's channels table. */
public final class Channel {
  private final ContentValues mValues;

  private Channel(ContentValues values) {
    mValues = values;
  }

  /** -1 when the row has no id, as in androidx. */
  public long getId() {
    Long id = mValues.getAsLong(BaseColumns._ID);
    return id == null ? -1 : id;
  }

  public String getDisplayName() {
    return mValues.getAsString(TvContract.Channels.COLUMN_DISPLAY_NAME);
  }

  public boolean isBrowsable() {
    Integer browsable = mValues.getAsInteger(TvContract.Channels.COLUMN_BROWSABLE);
    return browsable != null && browsable == 1;
  }

  public ContentValues toContentValues() {
    return new ContentValues(mValues);
  }

  /** Reads every column the cursor's current row has. */
  public static Channel fromCursor(Cursor cursor) {
    ContentValues values = new ContentValues();
    // Unlike androidx, which reads only the channel columns it knows, this copies every column:
    // integers as longs, and every other type, nulls included, through getString.
    for (int index = 0; index < cursor.getColumnCount(); index++) {
      String column = cursor.getColumnName(index);
      switch (cursor.getType(index)) {
        case Cursor.FIELD_TYPE_INTEGER:
          values.put(column, cursor.getLong(index));
          break;
        default:
          values.put(column, cursor.getString(index));
      }
    }
    return new Channel(values);
  }

  public static final class Builder {
    private final ContentValues mValues = new ContentValues();

    public Builder setType(String type) {
      mValues.put(TvContract.Channels.COLUMN_TYPE, type);
      return this;
    }

    public Builder setDisplayName(String displayName) {
      mValues.put(TvContract.Channels.COLUMN_DISPLAY_NAME, displayName);
      return this;
    }

    public Builder setDescription(String description) {
      mValues.put(TvContract.Channels.COLUMN_DESCRIPTION, description);
      return this;
    }

    public Builder setAppLinkIntentUri(Uri appLinkIntentUri) {
      mValues.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI,
          appLinkIntentUri == null ? null : appLinkIntentUri.toString());
      return this;
    }

    public Channel build() {
      return new Channel(new ContentValues(mValues));
    }
  }
}
