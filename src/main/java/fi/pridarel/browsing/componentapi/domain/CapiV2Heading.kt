/*
 * Wraps a single label, which falls back to an empty CapiV2Label when none is given.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
data class CapiV2Heading(
    val label: CapiV2Label = CapiV2Label(),
)
