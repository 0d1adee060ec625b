/*
 * Carries the form token and setup intent secret for a card setup target, and flattens both to a
 * Parcel as two strings.
 */
package fi.pridarel.core.dealer.data

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class CardsSetupTargetBody(
    val form_token: String,
    val setup_intent_secret: String
) : Parcelable {
    /**
     * Reads form_token and then setup_intent_secret, matching the write order; a null string in
     * the Parcel becomes an empty one, so neither field is ever null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: ""
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(form_token)
        parcel.writeString(setup_intent_secret)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CardsSetupTargetBody> {
        override fun createFromParcel(parcel: Parcel): CardsSetupTargetBody {
            return CardsSetupTargetBody(parcel)
        }

        override fun newArray(size: Int): Array<CardsSetupTargetBody?> {
            return arrayOfNulls(size)
        }
    }
}
