/*
 * Holds a single text body in the field named clean.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
data class CapiContentBody(
    val clean: String
)
