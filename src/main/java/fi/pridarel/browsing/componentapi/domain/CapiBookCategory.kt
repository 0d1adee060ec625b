/*
 * Holds one book category's id, display name, images and background colour as plain values.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
data class CapiBookCategory(
    val id: Int,
    val display_name: String,
    val images: CapiContentMedia,
    val background_color: String
)
