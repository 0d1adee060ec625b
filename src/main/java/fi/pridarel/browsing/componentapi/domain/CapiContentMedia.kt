/*
 * Holds three optional string-to-string image maps: regular, square and background images.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
data class CapiContentMedia(
        val images: Map<String, String>?,
        val square_images: Map<String, String>?,
        val bg_images: Map<String, String>?)
