/*
 * Holds the URL and the optional body that a card setup link points at, and writes them to and
 * reads them back from a Parcel so the object can pass between Android components.
 */
package fi.pridarel.core.dealer.data

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class CardsSetupLinkTarget(
        val body: CardsSetupTargetBody?,
        val url: String
) : Parcelable {
        /**
         * Reads the fields in the same order writeToParcel writes them, body first and then url; a
         * null url becomes an empty string.
         */
        constructor(parcel: Parcel) : this(
                parcel.readParcelable(CardsSetupTargetBody::class.java.classLoader),
                parcel.readString() ?: ""
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeParcelable(body, flags)
                parcel.writeString(url)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<CardsSetupLinkTarget> {
                override fun createFromParcel(parcel: Parcel): CardsSetupLinkTarget {
                        return CardsSetupLinkTarget(parcel)
                }

                override fun newArray(size: Int): Array<CardsSetupLinkTarget?> {
                        return arrayOfNulls(size)
                }
        }
}
