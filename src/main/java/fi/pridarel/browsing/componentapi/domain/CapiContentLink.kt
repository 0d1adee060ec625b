/*
 * Holds a link's label, its action string and its target.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
data class CapiContentLink(
        val label: String,
        val action: String,
        val target: CapiContentAction)
