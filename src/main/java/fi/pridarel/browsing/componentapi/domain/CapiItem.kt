/*
 * Bundles an item's identifiers, type string, display options and content.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
data class CapiItem(
        val id: String,
        val uuid: String,
        val type: String,
        val options: CapiOptions,
        val content: CapiContent)
