package fi.pridarel.browsing.componentapi.domain

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcelable code; getStickerUrl returns an empty string when images is
 * non-empty but has none of the listed keys.
 */
@Keep
@Parcelize
data class CapiV2Sticker(
    val images: Map<String, String> = emptyMap(),
    val label: String
) : Parcelable {
    // Prefers the smallest available image size, falling back to the label when there are no images
    fun getStickerUrl() = if (images.isEmpty()) label else images["size1"] ?: images["size2"] ?: images["size3"]
        ?: images["size4"] ?: images["original"] ?: ""
}
