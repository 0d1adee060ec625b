/*
 * Represents a sport series choice that can appear as a list item and be passed between Android
 * components as a Parcelable. Its two strings are written in a fixed order, and the nested creator
 * reads them back in that same order.
 */
package app.browsing.carousel

import android.os.Parcel
import android.os.Parcelable
import app.ui.viewholder.ListItem

data class FilterableSportSeries(
    val label: String,
    val seriesId: String
) : ListItem, Parcelable {

    override val viewType: Int
        get() = seriesId.hashCode()

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeString(label)
        writeString(seriesId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FilterableSportSeries> =
            FilterableSportSeriesCreator()
    }

    class FilterableSportSeriesCreator : Parcelable.Creator<FilterableSportSeries> {
        override fun createFromParcel(parcel: Parcel): FilterableSportSeries {
            // Both reads assume non-null strings, so reading a parcel that stored a null here
            // throws.
            return FilterableSportSeries(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<FilterableSportSeries?> {
            return arrayOfNulls(size)
        }
    }
}
