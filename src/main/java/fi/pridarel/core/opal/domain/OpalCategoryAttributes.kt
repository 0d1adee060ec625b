/*
 * Same fields as the book-embedded category minus id, but image is non-null here.
 */
package fi.pridarel.core.opal.domain

import androidx.annotation.Keep

@Keep
data class OpalCategoryAttributes(
    val display_name: String,
    val group: String,
    val parent: String?,
    val weight: Int,
    val image: String,
    val metadata: OpalCategoryAttributesMetaData?
)
