/*
 * Stores serializable image and preview data and converts its string-keyed image maps into maps
 * keyed by ImageSize through ImageSize.fromKey. Each getter recomputes its result from the raw
 * fields on every read, and a missing map yields an empty one.
 */
package fi.pridarel.browsing.domain.entity

import androidx.annotation.Keep
import image.ImageSize
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class Media(
  val bgImages: Map<String, String>? = null,
  val images: Map<String, String>? = null,
  val squareImages: Map<String, String>? = null,
  val previewUrl: String? = null,
  val previedId: String? = null,
  val previewEnabled: Boolean? = null,
  val imageTemplate: String? = null
) {
  val imageTemplateValue: ImageTemplate?
    get() = imageTemplate?.let { ImageTemplate(it) }

  val bgImagesWithSize: Map<ImageSize, String>
    get() = bgImages?.mapKeys { ImageSize.fromKey(it.key) } ?: emptyMap()

  /**
   * @return Images mapped to sizes, preferring square images if available.
   */
  val imagesWithSize: Map<ImageSize, String>
    get() {
      // If two keys resolve to the same ImageSize, mapKeys keeps the later entry.
      val normal = images?.mapKeys { ImageSize.fromKey(it.key) }
      val square = squareImages?.mapKeys { ImageSize.fromKey(it.key) }
      // A non-null squareImages wins even when it is empty, and images is used only if
      // squareImages is null.
      return square ?: normal ?: emptyMap()
    }

  /**
   * @return Images (without square images) mapped to their sizes.
   */
  val normalImagesWithSize: Map<ImageSize, String>
    get() = images?.mapKeys { ImageSize.fromKey(it.key) } ?: emptyMap()

  /**
   * Uses the same lookup as imagesWithSize.
   */
  val squareImagesWithSize: Map<ImageSize, String>
    get() {
      val normal = images?.mapKeys { ImageSize.fromKey(it.key) }
      val square = squareImages?.mapKeys { ImageSize.fromKey(it.key) }
      return square ?: normal ?: emptyMap()
    }

  data class ImageTemplate(
    private val url: String,
  ) {
    fun urlForWidth(width: Int): String {
      // Replaces every literal [width], so "a/[width].jpg" with 320 becomes "a/320.jpg".
      return url.replace("[width]", width.toString())
    }
  }
}
