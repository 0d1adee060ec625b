/*
 * Pairs an optional single recommendation with a list of recommendations.
 */
package fi.pridarel.browsing.surf

import androidx.annotation.Keep

@Keep
data class SurfRecommendationBody(
    val item: SurfRecommendation?,
    val items: List<SurfRecommendation>
)
