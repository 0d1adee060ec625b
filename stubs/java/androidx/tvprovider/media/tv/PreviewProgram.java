package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.content.Intent;
import android.media.tv.TvContract.PreviewPrograms;
import android.net.Uri;

/** Stand-in for androidx.tvprovider (not served): a row of the TV provider's preview programs table. */
public final class PreviewProgram {
    private final ContentValues values = new ContentValues();

    public ContentValues toContentValues() {
        return new ContentValues(values);
    }

    public static final class Builder {
        private final PreviewProgram program = new PreviewProgram();

        public Builder setChannelId(long channelId) {
            program.values.put(PreviewPrograms.COLUMN_CHANNEL_ID, channelId);
            return this;
        }

        public Builder setType(int type) {
            program.values.put(PreviewPrograms.COLUMN_TYPE, type);
            return this;
        }

        public Builder setTitle(String title) {
            program.values.put(PreviewPrograms.COLUMN_TITLE, title);
            return this;
        }

        public Builder setDescription(String description) {
            program.values.put(PreviewPrograms.COLUMN_SHORT_DESCRIPTION, description);
            return this;
        }

        public Builder setIntent(Intent intent) {
            program.values.put(PreviewPrograms.COLUMN_INTENT_URI, intent.toUri(Intent.URI_INTENT_SCHEME));
            return this;
        }

        /**
         * A null URI throws here, where the library stores a null poster art column.
         */
        public Builder setPosterArtUri(Uri uri) {
            program.values.put(PreviewPrograms.COLUMN_POSTER_ART_URI, uri.toString());
            return this;
        }

        public Builder setPosterArtAspectRatio(int ratio) {
            program.values.put(PreviewPrograms.COLUMN_POSTER_ART_ASPECT_RATIO, ratio);
            return this;
        }

        public Builder setInternalProviderId(String id) {
            program.values.put(PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, id);
            return this;
        }

        public PreviewProgram build() {
            return program;
        }
    }
}
