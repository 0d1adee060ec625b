/*
 * Holds one page of content items with a hit count; LOAD_FAILED is an empty page with zero hits.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
data class CapiComponentPage(
    val items: List<CapiContentItem>,
    val hits: Int
) {
    companion object {
        val LOAD_FAILED = CapiComponentPage(emptyList(), 0)
    }
}
