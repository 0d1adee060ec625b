package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

import com.google.gson.annotations.JsonAdapter as DeserializeWith

import org.joda.time.Instant

@Keep
data class CapiContentRights(
        val type: String,
        val product: String?,
        val product_id: String,
        val start: Int,
        val end: Int,
        @DeserializeWith(StickerDeserializer::class)
        val capiV2Sticker: Sticker?) {

    /**
     * Times are epoch seconds. With start=100 and end=200, this is true for now 100..199.
     */
    val isValid: Boolean
        get() {
            // start and end are epoch seconds
            val now = Instant.now().millis / 1000
            return start <= now && now < end
        }

    val isFree: Boolean
        get() = type == "free"

    val isPaid: Boolean
        get() = type == "paid"

    val isUpcoming: Boolean
        get() = start > Instant.now().millis / 1000

    /**
     * Also true before start, so upcoming rights count too.
     */
    val isValidOrUpcoming: Boolean
        get() = end > Instant.now().millis / 1000
}
