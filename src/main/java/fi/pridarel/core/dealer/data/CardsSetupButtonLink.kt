/*
 * Holds the optional target that a card setup button links to, and implements Parcelable so it can
 * be written to and rebuilt from an Android Parcel; the Parcel constructor and writeToParcel must
 * stay in step.
 */
package fi.pridarel.core.dealer.data

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class CardsSetupButtonLink(
    val target: CardsSetupLinkTarget?
) : Parcelable {
    /**
     * Reads the target back using its own class loader, so a null written by writeToParcel comes
     * back as null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readParcelable(CardsSetupLinkTarget::class.java.classLoader)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(target, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CardsSetupButtonLink> {
        override fun createFromParcel(parcel: Parcel): CardsSetupButtonLink {
            return CardsSetupButtonLink(parcel)
        }

        override fun newArray(size: Int): Array<CardsSetupButtonLink?> {
            return arrayOfNulls(size)
        }
    }
}
