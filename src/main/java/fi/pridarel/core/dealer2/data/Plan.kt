/*
 * Holds the plan data read from JSON by Gson, with nested price intervals, terms and status and
 * type enums whose lowercase wire strings are mapped by SerializedName. Keep stops shrinking from
 * renaming or removing these classes, which the reflection-based mapping relies on. A top-level
 * helper turns an integer cents price into the decimal value sent with Google Tag Manager events.
 */
package fi.pridarel.core.dealer2.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

@Keep
data class Plan(
    val active: Boolean,
    val description: String,
    val addressRequired: Boolean,
    val bullets: List<String>?,
    val intervals: List<Interval>,
    val invoiceLineItemName: String,
    val logo: String?,
    val name: String,
    val note: Note,
    val planId: String,
    val previewAvailable: Boolean,
    val promotion: String,
    val productId: String,
    val requiredPlans: List<Plan>,
    val status: PlanStatus?,
    val summary: String?,
    val trialAvailable: Boolean,
    val type: PlanType?,
    val weight: Int,
    val terms: Terms?,
) {
    @Keep
    data class Interval(
        val amount: Int,
        val priceId: String,
        val unit: IntervalUnit,
        val length: Int,
        val text: String,
        val priceType: PriceType?,
    ) {
        /**
         * Gson matches these lowercase strings in the JSON, not the constant names.
         */
        @Keep
        enum class IntervalUnit {
            @SerializedName("day")
            DAY,

            @SerializedName("week")
            WEEK,

            @SerializedName("month")
            MONTH,

            @SerializedName("year")
            YEAR,

            @SerializedName("until")
            UNTIL,
        }
    }

    @Keep
    data class Terms(
        val primary: String?,
        val secondary: String?,
    )

    @Keep
    enum class PlanStatus {
        /**
         * Status is nullable in Plan, so a missing status field is left as null.
         */
        @SerializedName("inactive")
        INACTIVE,

        @SerializedName("active")
        ACTIVE,

        @SerializedName("trialing")
        TRIALING,

        @SerializedName("expiring")
        EXPIRING,

        @SerializedName("expiring_unavailable")
        EXPIRING_UNAVAILABLE,
    }

    @Keep
    enum class PlanType {
        @SerializedName("base")
        BASE,

        @SerializedName("addon")
        ADDON,

        @SerializedName("benefit")
        BENEFIT,

        @SerializedName("feature")
        FEATURE,

        @SerializedName("event")
        EVENT,

        @SerializedName("unknown")
        UNKNOWN,
    }
}

/**
 * when sending plans to Google Tag Manager
 * product price value needs to be transformed
 * from cents to actual price
 */
internal fun priceInCentsToGTMEventPrice(price: Int?): Double {
    // A missing price yields 0.0 instead of throwing.
    return if (price == null) {
        0.0
    } else {
        // Dividing by 100 turns cents into the main unit, for example 1299 becomes 12.99.
        val priceAsDouble = price.toDouble() / 100
        // Building the BigDecimal from the Double's text keeps its short decimal form, and
        // setScale(2) fixes two decimal places before converting back.
        BigDecimal(priceAsDouble.toString()).setScale(2).toDouble()
    }
}
