/*
 * Wraps a single params object as the action's only field.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
data class CapiV2Action(
    val params: CapiV2Params
)
