/*
 * Pairs a label with a value, both parsed as plain strings.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
data class CapiV2Detail(
    val label: String,
    val value: String,
)
