/*
 * Holds a category's background colour string, used by both category shapes.
 */
package fi.pridarel.core.opal.domain

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class OpalCategoryAttributesMetaData(
    val bg_color: String
) : Serializable
