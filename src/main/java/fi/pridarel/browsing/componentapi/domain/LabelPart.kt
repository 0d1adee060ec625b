/*
 * Pairs an optional image with optional text; either may be absent.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
data class LabelPart(
    val image: String? = null,
    val text: String? = null,
)
