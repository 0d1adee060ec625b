/*
 * Holds per-role nullable maps from size-key strings to image strings, and converts four of those
 * roles into maps keyed by ImageSize.
 */
package fi.pridarel.browsing.opal.domain

import androidx.annotation.Keep
import java.io.Serializable
import images.ImageSize

@Keep
data class OpalVideoImages(
    val main: Map<String, String?>?,
    val logo: Map<String, String?>?,
    val square: Map<String, String?>?,
    val top_level_square: Map<String, String?>?,
    val thumbnail: Map<String, String?>?,
    val top_level_thumbnail: Map<String, String?>?,
    val thumbnail_with_play_icon: Map<String, String?>?
) : Serializable {

  /**
   * Returns null when logo is null; otherwise each entry is re-keyed through ImageSize.parseSize,
   * and null values are kept.
   */
  fun logoImages(): Map<ImageSize, String?>? =
      logo?.let {
        // Presized to the source map, and LinkedHashMap keeps the source iteration order.
        val map = LinkedHashMap<ImageSize, String?>(it.size)
        it.forEach { (key, value) ->
          val size: ImageSize = ImageSize.parseSize(key)
          // If two keys parse to the same ImageSize, the later entry overwrites the earlier one.
          map[size] = value
        }
        map
      }

  /**
   * Same conversion as logoImages, applied to main: a null map gives null, and an empty map gives
   * an empty result.
   */
  fun mainImages(): Map<ImageSize, String?>? =
      main?.let {
        val map = LinkedHashMap<ImageSize, String?>(it.size)
        it.forEach { (key, value) ->
          val size: ImageSize = ImageSize.parseSize(key)
          map[size] = value
        }
        map
      }

  fun squareImages(): Map<ImageSize, String?>? =
      square?.let {
        val map = LinkedHashMap<ImageSize, String?>(it.size)
        it.forEach { (key, value) ->
          val size: ImageSize = ImageSize.parseSize(key)
          map[size] = value
        }
        map
      }

  fun thumbnailImages(): Map<ImageSize, String?>? =
      thumbnail?.let {
        val map = LinkedHashMap<ImageSize, String?>(it.size)
        it.forEach { (key, value) ->
          val size: ImageSize = ImageSize.parseSize(key)
          map[size] = value
        }
        map
      }
}
