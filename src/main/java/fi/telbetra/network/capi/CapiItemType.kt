/*
 * Lists the item kinds a CAPI response can name, each paired with its JSON string, and lets a kind
 * travel in a Parcel by its enum name.
 */
package fi.telbetra.network.capi

import android.os.Parcel
import android.os.Parcelable

enum class CapiItemType(val value: String): Parcelable {
    AUDIO("audio_id"),
    MEDIA("media_id"),
    RADIO("radio_channel_id"),
    SERIES("series_id"),
    PODCAST("podcast_id"),
    PODCAST_EPISODE("podcast_episode_id"),
    URL("url"),
    PAGE("page_id"),
    PODCAST_CATEGORY("podcast_category"),
    PODCAST_CATEGORY_ID("podcast_category_id"),
    VIDEO("video_id"),
    LIVE("live_id"),
    GRID("grid_id"),
    MOVIE("movie_id"),
    CHANNEL("channel_id"),
    STREAM("stream_id"),
    /**
     * CapiItemTypeDeserializer falls back to NONE for any unknown string.
     */
    NONE(""),
    SUPLA_SERIES_RSS("supla_series_rss"),
    FAST("fast_id"),
    SEARCH("search_id");

    companion object {
        /**
         * values() builds a new array on each call, so lookups use this cached copy.
         */
        val CapiItemTypes = CapiItemType.values()

        @JvmField
        val CREATOR: Parcelable.Creator<CapiItemType> = object : Parcelable.Creator<CapiItemType> {
            override fun createFromParcel(parcel: Parcel): CapiItemType {
                return valueOf(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<CapiItemType?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The enum name, not value, is written, which createFromParcel reads back with valueOf.
        out.writeString(name)
    }
}
