/*
 * Models an access-rights record: a type string, an optional validity window and an optional
 * sticker. It is serialized with kotlinx, with times going through DateTimeSerializer, and
 * parceled by hand. writeToParcel and CREATOR must handle fields in the same order.
 */
package fi.pridarel.browsing.domain.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.serialization.Serializable
import org.joda.time.DateTime
import serialization.DateTimeSerializer

@Keep
@Serializable
data class Rights(
    val type: String,
    @Serializable(with = DateTimeSerializer::class)
    val start: DateTime? = null,
    @Serializable(with = DateTimeSerializer::class)
    val end: DateTime? = null,
    val sticker: Sticker?
) : Parcelable {

    fun isFree() = type == "free"
    fun isPaid() = type == "paid"
    /**
     * False when start is null, so a record with no start never counts as upcoming.
     */
    fun isUpComing() = start?.isAfterNow() == true
    /**
     * Both bounds must be set; a window missing either end is never valid.
     */
    fun isValid() = start != null && end != null && start.isBeforeNow() && end.isAfterNow()

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(type)
        out.writeSerializable(start)
        out.writeSerializable(end)
        // A 0/1 flag precedes the sticker so the reader knows whether to parse one.
        if (sticker == null) out.writeInt(0)
        else {
            out.writeInt(1)
            sticker.writeToParcel(out, flags)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Rights> = object : Parcelable.Creator<Rights> {

            override fun createFromParcel(parcel: Parcel): Rights {
                return Rights(
                    parcel.readString()!!,
                    parcel.readSerializable() as DateTime?,
                    parcel.readSerializable() as DateTime?,
                    if (parcel.readInt() == 0) null else Sticker.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<Rights>(size)
        }
    }
}
