/*
 * Carries the same disclaimer in two forms: an HTML string and a markdown string.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
data class CapiV2Disclaimer(
    val html: String,
    val markdown: String,
)
