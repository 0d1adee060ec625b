/*
 * Top-level response body: a hit count alongside the parsed series list.
 */
package fi.pridarel.core.gatling.data

import androidx.annotation.Keep

@Keep
data class GatlingSeriesResponse(
    val hits: Int,
    val series: List<DynamicGatlingSeries>,
)
