/*
 * Common base for parsed content, which must supply a type, an id and a source item type.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
sealed class CapiV2ContentClass {
    abstract val type: String
    abstract val id: String
    abstract val sourceItemType: String
}
