/*
 * Describes what an item points to: its kind, a string value and an optional action. It can be
 * serialized, and it can be passed in a Parcel, where writeToParcel and
 * ParcelCreator.createFromParcel must handle the same three strings in the same order.
 */
package fi.pridarel.browsing.domain.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class ItemTarget(
    val type: ItemType,
    val value: String,
    val action: String? = null,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            // The type is stored by its constant name, so valueOf in createFromParcel throws if no
            // constant with that name exists.
            writeString(type.name)
            writeString(value)
            writeString(action)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemTarget> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<ItemTarget> {
        override fun createFromParcel(parcel: Parcel): ItemTarget {
            // Reads the fields in the order writeToParcel wrote them. The two non-null asserts
            // throw if type or value came back null, while action may stay null.
            return ItemTarget(
                ItemType.valueOf(parcel.readString()!!),
                parcel.readString()!!,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ItemTarget?> {
            return arrayOfNulls(size)
        }
    }
}
