/*
 * Serializable holder for a list of warning strings and an age limit.
 */
package fi.pridarel.browsing.domain.entity

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class TvRatings(
    val warnings: List<String>,
    val agelimit: Int
)
