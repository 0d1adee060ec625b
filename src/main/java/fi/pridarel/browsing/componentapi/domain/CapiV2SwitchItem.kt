/*
 * Pairs a name with a list of options, neither having a default.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
data class CapiV2SwitchItem(
    val name: String,
    val options: List<CapiV2Option>
)
