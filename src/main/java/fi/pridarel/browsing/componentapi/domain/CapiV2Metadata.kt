/*
 * Holds an optional jsonld block and an optional title, and both are null when absent.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
data class CapiV2Metadata(
    val jsonld: CapiV2Jsonld? = null,
    val title: String? = null,
)
