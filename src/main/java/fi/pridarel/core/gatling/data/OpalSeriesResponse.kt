/*
 * Holds a decoded series response: the hits number beside the OpalSeries records.
 */
package fi.pridarel.core.gatling.data

import androidx.annotation.Keep

@Keep
data class OpalSeriesResponse(
    val hits: Int,
    val series: List<OpalSeries>
)
