// Stand-in for the Android TV provider (authority android.media.tv): it belongs to the TV system, the host, which is not here.
package tvprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.provider.BaseColumns;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in: keeps channels, preview programs and channel logos in memory, and notifies each changed URI. Rows are
 * chosen by URI alone (a row's id, or a preview program's "channel" query parameter); no caller passes a
 * selection, so none is read. A channel's logo is PNG bytes in the COLUMN_LOGO column at its logo URI, written by update and read by
 * query, not a file: under Robolectric on Java 17 a ParcelFileDescriptor cannot be closed without opening
 * java.io to it. A run registers the provider with Robolectric under TvContract.AUTHORITY.
 */
public class TvProviderStandIn extends ContentProvider {
  public static final String COLUMN_LOGO = "logo";

  private static final int CHANNELS = 1;
  private static final int CHANNEL = 2;
  private static final int CHANNEL_LOGO = 3;
  private static final int PREVIEW_PROGRAMS = 4;
  private static final int PREVIEW_PROGRAM = 5;

  private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    uriMatcher.addURI(TvContract.AUTHORITY, "channel", CHANNELS);
    uriMatcher.addURI(TvContract.AUTHORITY, "channel/#", CHANNEL);
    uriMatcher.addURI(TvContract.AUTHORITY, "channel/#/logo", CHANNEL_LOGO);
    uriMatcher.addURI(TvContract.AUTHORITY, "preview_program", PREVIEW_PROGRAMS);
    uriMatcher.addURI(TvContract.AUTHORITY, "preview_program/#", PREVIEW_PROGRAM);
  }

  private final Map<Long, ContentValues> channels = new LinkedHashMap<>();
  private final Map<Long, ContentValues> previewPrograms = new LinkedHashMap<>();
  private final Map<Long, byte[]> logos = new HashMap<>();
  private long nextId = 1;

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public String getType(Uri uri) {
    // Gives null for every URI, unlike the Android TV provider, which gives TvContract content
    // types such as Channels.CONTENT_TYPE.
    return null;
  }

  @Override
  public synchronized Cursor query(
      Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    if (uriMatcher.match(uri) == CHANNEL_LOGO) {
      MatrixCursor cursor = new MatrixCursor(new String[] {COLUMN_LOGO});
      byte[] logo = logos.get(logoChannelId(uri));
      if (logo != null) {
        cursor.addRow(new Object[] {logo});
      }
      return cursor;
    }
    // Rows come in insertion order and sortOrder is not read, unlike the Android TV provider,
    // which sorts by it.
    List<ContentValues> rows = rows(uri);
    String[] columns = projection;
    // With no projection the columns are only those some stored row holds, so an empty table gives
    // a cursor with no columns, where the Android TV provider gives every column of the table.
    if (columns == null) {
      Set<String> allColumns = new LinkedHashSet<>();
      for (ContentValues row : table(uri).values()) {
        allColumns.addAll(row.keySet());
      }
      columns = allColumns.toArray(new String[0]);
    }
    MatrixCursor cursor = new MatrixCursor(columns, rows.size());
    for (ContentValues row : rows) {
      Object[] values = new Object[columns.length];
      for (int index = 0; index < columns.length; index++) {
        values[index] = row.get(columns[index]);
      }
      cursor.addRow(values);
    }
    return cursor;
  }

  @Override
  public synchronized Uri insert(Uri uri, ContentValues values) {
    ContentValues row = new ContentValues();
    if (uriMatcher.match(uri) == CHANNELS) {
      // The TV provider's schema: a new channel is not browsable until the system makes it so.
      row.put(TvContract.Channels.COLUMN_BROWSABLE, 0);
    }
    // The caller's package name is not filled in, unlike the Android TV provider, which sets
    // COLUMN_PACKAGE_NAME on each channel and program it inserts.
    row.putAll(values);
    long id = nextId++;
    row.put(BaseColumns._ID, id);
    table(uri).put(id, row);
    Uri rowUri = ContentUris.withAppendedId(uri, id);
    notifyChange(rowUri);
    return rowUri;
  }

  @Override
  public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    if (uriMatcher.match(uri) == CHANNEL_LOGO) {
      if (!channels.containsKey(logoChannelId(uri))) {
        return 0;
      }
      logos.put(logoChannelId(uri), values.getAsByteArray(COLUMN_LOGO));
      notifyChange(uri);
      return 1;
    }
    List<ContentValues> rows = rows(uri);
    for (ContentValues row : rows) {
      row.putAll(values);
    }
    if (!rows.isEmpty()) {
      notifyChange(uri);
    }
    return rows.size();
  }

  @Override
  public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
    List<ContentValues> rows = rows(uri);
    for (ContentValues row : rows) {
      table(uri).remove(row.getAsLong(BaseColumns._ID));
    }
    if (!rows.isEmpty()) {
      notifyChange(uri);
    }
    return rows.size();
  }

  private static long logoChannelId(Uri uri) {
    return Long.parseLong(uri.getPathSegments().get(1));
  }

  private Map<Long, ContentValues> table(Uri uri) {
    switch (uriMatcher.match(uri)) {
      case CHANNELS:
      case CHANNEL:
        return channels;
      case PREVIEW_PROGRAMS:
      case PREVIEW_PROGRAM:
        return previewPrograms;
      default:
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
  }

  /** The rows a URI names: one row by its id, or the whole table, narrowed by the "channel" parameter. */
  private List<ContentValues> rows(Uri uri) {
    Map<Long, ContentValues> table = table(uri);
    List<ContentValues> rows = new ArrayList<>();
    int match = uriMatcher.match(uri);
    if (match == CHANNEL || match == PREVIEW_PROGRAM) {
      ContentValues row = table.get(ContentUris.parseId(uri));
      if (row != null) {
        rows.add(row);
      }
      return rows;
    }
    String channelId = uri.getQueryParameter(TvContract.PARAM_CHANNEL);
    for (ContentValues row : table.values()) {
      if (channelId == null
          || channelId.equals(row.getAsString(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID))) {
        rows.add(row);
      }
    }
    return rows;
  }

  private void notifyChange(Uri uri) {
    getContext().getContentResolver().notifyChange(uri, null);
  }
}
