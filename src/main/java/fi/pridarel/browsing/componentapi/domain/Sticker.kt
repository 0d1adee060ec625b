/*
 * Holds a sticker's label and image map, and picks the first image found from size1 through
 * original, or the label when no images exist.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
data class Sticker(
  val label: String,
  val images: Map<String, String>?
) {

  fun getStickerUrl(): String {
    if (!images.isNullOrEmpty()) {
      return images["size1"]
        ?: images["size2"]
        ?: images["size3"]
        ?: images["size4"]
        ?: images["original"]
        ?: ""
    }
    return label
  }
}
