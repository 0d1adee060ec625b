/*
 * Lists item kinds, each paired with the string key that incoming values are matched against. As a
 * Parcelable, a constant is written as its enum name and read back through CREATOR with valueOf,
 * so the name crosses the parcel and the key does not.
 */
package fi.pridarel.browsing.componentapi.domain

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
enum class CapiItemType(val value: String) : Parcelable {
    AUDIO("audio_id"),
    MEDIA("media_id"),
    RADIO("radio_channel_id"),
    SERIES("series_id"),
    PODCAST("podcast_id"),
    PODCAST_EPISODE("podcast_episode_id"),
    BOOK("book_id"),
    URL("url"),
    PAGE("page_id"),
    BOOK_CATEGORY("book_category"),
    BOOK_CATEGORY_ID("book_category_id"),
    VIDEO("video_id"),
    LIVE("live_id"),

    GRID("grid_id"),

    MOVIE("movie_id"),
    CHANNEL("channel_id"),
    STREAM("stream_id"),
    NONE("");

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.name)
    }

    class ParcelCreator : Parcelable.Creator<CapiItemType> {
        override fun createFromParcel(parcel: Parcel): CapiItemType {
            // Throws if the string read is null or matches no constant name.
            return CapiItemType.valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<CapiItemType?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<CapiItemType> =
                ParcelCreator()
    }
}
