/*
 * Pairs a list of items with a total hit count.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

/** A CAPI response */
@Keep
data class CapiResponse constructor(
    val items: List<CapiItem>,
    val hits: Int
) {
    companion object {
        /**
         * Empty item list with zero hits, kept as one shared instance.
         */
        val LOAD_FAILED = CapiResponse(
            emptyList(),
            0
        )
    }
}
