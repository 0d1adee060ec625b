/*
 * Binds an action to a label, with a flag that marks the default choice.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
data class CapiV2Option(
    val action: CapiV2Action,
    val default: Boolean,
    val label: String,
)
