/*
 * Holds the data a checkout needs, such as the CSRF token, chosen additions, card parameters,
 * publishable key, payment method id and intent secrets, and makes it Parcelable. The parcel
 * constructor must read fields in exactly the order writeToParcel writes them, and CREATOR hands
 * each parcel to that constructor.
 */
package fi.pridarel.paywall2.viewmodel

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.stripe.android.model.PaymentMethodCreateParams

@Keep
data class LocalCheckoutData(
    val csrf: String,
    val additions: List<String> = emptyList(),
    val stripePaymentMethodCreateParams: PaymentMethodCreateParams.Card? = null,
    val publishableKey: String? = null,
    val paymentMethodId: String? = null,
    val paymentIntentSecret: String? = null,
    val setupIntentSecret: String? = null,
    val needCheckoutAfterScaConfirmed: Boolean = true
) : Parcelable {
    /**
     * A null csrf or additions list comes back as an empty string or empty list, while the other
     * fields stay nullable.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.createStringArrayList() ?: emptyList(),
        parcel.readParcelable(PaymentMethodCreateParams.Card::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte()
    )

    /**
     * Only a set payment method id counts, so card parameters or intent secrets alone give false.
     */
    fun hasValidPaymentMethod(): Boolean {
        return paymentMethodId != null
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(csrf)
        parcel.writeStringList(additions)
        parcel.writeParcelable(stripePaymentMethodCreateParams, flags)
        parcel.writeString(publishableKey)
        parcel.writeString(paymentMethodId)
        parcel.writeString(paymentIntentSecret)
        parcel.writeString(setupIntentSecret)
        // The Boolean goes out as 1 or 0, and any non-zero byte reads back as true.
        parcel.writeByte((if (needCheckoutAfterScaConfirmed) 1 else 0).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LocalCheckoutData> {
        override fun createFromParcel(parcel: Parcel): LocalCheckoutData {
            return LocalCheckoutData(parcel)
        }

        override fun newArray(size: Int): Array<LocalCheckoutData?> {
            return arrayOfNulls(size)
        }
    }
}
