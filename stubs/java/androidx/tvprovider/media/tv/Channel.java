/*
 * Holds a channel row as plain fields, and toContentValues writes only those that are set.
 * fromCursor reads back only the id and display name, where the library fills every column
 * present.
 */
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.tv.TvContract;

/** Stand-in for androidx.tvprovider (not served): a row of the TV provider's channels table. */
public final class Channel {
    private long id = -1;
    private String type;
    private String displayName;
    private Intent appLinkIntent;

    public long getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        if (type != null) values.put(TvContract.Channels.COLUMN_TYPE, type);
        if (displayName != null) values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, displayName);
        if (appLinkIntent != null)
            values.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, appLinkIntent.toUri(Intent.URI_INTENT_SCHEME));
        return values;
    }

    public static Channel fromCursor(Cursor cursor) {
        Channel channel = new Channel();
        int index = cursor.getColumnIndex(TvContract.Channels._ID);
        if (index >= 0 && !cursor.isNull(index)) channel.id = cursor.getLong(index);
        index = cursor.getColumnIndex(TvContract.Channels.COLUMN_DISPLAY_NAME);
        if (index >= 0 && !cursor.isNull(index)) channel.displayName = cursor.getString(index);
        return channel;
    }

    public static final class Builder {
        private final Channel channel = new Channel();

        public Builder setType(String type) {
            channel.type = type;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            channel.displayName = displayName;
            return this;
        }

        public Builder setAppLinkIntent(Intent intent) {
            channel.appLinkIntent = intent;
            return this;
        }

        public Channel build() {
            return channel;
        }
    }
}
