/*
 * Optional favorite flag and start/end strings, each defaulting to null when absent.
 */
package fi.pridarel.browsing.domain.entity

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class Rules(
    val isFavorite: Boolean? = null,
    val start: String? = null,
    val end: String? = null
)
