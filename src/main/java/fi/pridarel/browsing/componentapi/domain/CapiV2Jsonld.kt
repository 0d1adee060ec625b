/*
 * Holds only the name string of a jsonld object.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
data class CapiV2Jsonld(
    val name: String,
)
