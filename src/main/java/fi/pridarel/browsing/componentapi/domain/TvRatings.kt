/*
 * Holds a list of warning strings and an age limit for a rating.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
data class TvRatings(
  val warnings: List<String>,
  val agelimit: Int
)
