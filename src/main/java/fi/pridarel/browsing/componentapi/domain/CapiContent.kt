/*
 * Bundles content items with a query object and a total hit count.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
data class CapiContent(
    val items: List<CapiContentItem>,
    val query: CapiQuery,
    val hits: Int
)
