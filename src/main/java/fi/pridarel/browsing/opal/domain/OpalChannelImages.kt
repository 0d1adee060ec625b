/*
 * Holds four optional image maps keyed by size strings, and offers accessors that re-key each map
 * by ImageSize through ImageSize.parseSize.
 */
package fi.pridarel.browsing.opal.domain

import androidx.annotation.Keep
import java.io.Serializable
import q8.ImageSize

@Keep
data class OpalChannelImages(
    val main: Map<String, String>?,
    val logo: Map<String, String>?,
    val square: Map<String, String>?,
    val thumbnail: Map<String, String>?,
) : Serializable {
    /**
     * Returns null when logo is null; if two keys parse to the same ImageSize, the later entry
     * wins.
     */
    fun logoImages(): Map<ImageSize, String>? {
        return logo?.mapKeys { ImageSize.parseSize(it.key) }
    }

    fun mainImages(): Map<ImageSize, String>? {
        return main?.mapKeys { ImageSize.parseSize(it.key) }
    }

    fun squareImages(): Map<ImageSize, String>? {
        return square?.mapKeys { ImageSize.parseSize(it.key) }
    }

    fun thumbnailImages(): Map<ImageSize, String>? {
        return thumbnail?.mapKeys { ImageSize.parseSize(it.key) }
    }
}
