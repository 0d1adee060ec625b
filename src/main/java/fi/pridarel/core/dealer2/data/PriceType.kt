/*
 * Enumerates price kinds; Gson maps each lowercase JSON string to its constant through the aliased
 * SerializedName annotation.
 */
package fi.pridarel.core.dealer2.data

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Under Gson's enum handling, a JSON value matching none of these names is read as null.
 */
@Keep
enum class PriceType {
    @JsonName("trialing")
    TRIALING,

    @JsonName("recurring")
    RECURRING,

    @JsonName("prepaid")
    PREPAID,

    @JsonName("preview")
    PREVIEW,

    @JsonName("onetime")
    ONETIME,
}
