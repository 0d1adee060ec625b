/*
 * Holds four optional image maps keyed by raw size strings. Each accessor rekeys its map through
 * ImageKey.parseSize and returns null when that map is absent.
 */
package fi.pridarel.core.opal.domain

import fk.ImageKey
import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class OpalChannelImages(
    val main: Map<String, String>?,
    val logo: Map<String, String>?,
    val square: Map<String, String>?,
    val thumbnail: Map<String, String>?,
) : Serializable {
    /**
     * If parseSize yields the same key for two strings, mapKeys keeps the value of the later
     * entry.
     */
    fun mainImages(): Map<ImageKey, String>? = main?.mapKeys { ImageKey.parseSize(it.key) }
    fun logoImages(): Map<ImageKey, String>? = logo?.mapKeys { ImageKey.parseSize(it.key) }
    fun squareImages(): Map<ImageKey, String>? = square?.mapKeys { ImageKey.parseSize(it.key) }
    fun thumbnailImages(): Map<ImageKey, String>? = thumbnail?.mapKeys { ImageKey.parseSize(it.key) }
}
