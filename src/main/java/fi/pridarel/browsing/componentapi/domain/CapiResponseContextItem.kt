/*
 * Holds a name with optional content, which is null unless supplied.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
data class CapiResponseContextItem(
    val name: String,
    val content: String? = null
)
