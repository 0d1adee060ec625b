/*
 * Holds image URL maps for one video, keyed by size strings. Four accessors turn the keys into
 * ImageKey values through ImageKey.parseSize, and they return null when the source map is null.
 */
package fi.pridarel.core.opal.domain

import androidx.annotation.Keep
import fk.ImageKey
import java.io.Serializable

@Keep
data class OpalVideoImages(
    val main: Map<String, String>?,
    val logo: Map<String, String>?,
    val square: Map<String, String>?,
    val top_level_square: Map<String, String>?,
    val thumbnail: Map<String, String>?,
    val top_level_thumbnail: Map<String, String>?,
    val thumbnail_with_play_icon: Map<String, String>?,
) : Serializable {
    /**
     * If two size strings parse to the same ImageKey, associate keeps the later entry.
     */
    fun logoImages(): Map<ImageKey, String>? =
        logo?.entries?.associate { ImageKey.parseSize(it.key) to it.value }

    fun mainImages(): Map<ImageKey, String>? =
        main?.entries?.associate { ImageKey.parseSize(it.key) to it.value }

    fun squareImages(): Map<ImageKey, String>? =
        square?.entries?.associate { ImageKey.parseSize(it.key) to it.value }

    fun thumbnailImages(): Map<ImageKey, String>? =
        thumbnail?.entries?.associate { ImageKey.parseSize(it.key) to it.value }
}
