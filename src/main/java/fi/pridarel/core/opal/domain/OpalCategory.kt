/*
 * Pairs a category's id and type with its attributes.
 */
package fi.pridarel.core.opal.domain

import androidx.annotation.Keep

@Keep
data class OpalCategory(val type: String, val id: String, val attributes: OpalCategoryAttributes)
