/*
 * Pairs a required label with a required target.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
data class CapiV2MoreLink(
    val label: String,
    val target: CapiV2Target,
)
