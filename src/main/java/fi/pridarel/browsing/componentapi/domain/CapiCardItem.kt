/*
 * Describes one content card with its text, an optional sticker, link and time bar, its media and
 * its rights; Gson reads the sticker through StickerDeserializer.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep
import com.google.gson.annotations.JsonAdapter as DeserializeWith

@Keep
data class CapiCardItem(
    val title: String,
    val description: String,
    @DeserializeWith(StickerDeserializer::class)
    val sticker: Sticker?,
    val link: CapiContentLink?,
    val media: CapiContentMedia,
    val timebar: CapiCardItemTimeBar?,
    val rights: List<CapiContentRights>
) : CapiContentItem() {
    fun isAvailable(): Boolean {
        // True when at least one rights entry is valid, so an empty rights list makes the card
        // unavailable.
        return rights.any { it.isValid }
    }
}
