/*
 * Two integer importance values of a series, read from JSON.
 */
package fi.pridarel.core.gatling.data

import androidx.annotation.Keep

@Keep
data class Importance(
    val ruutu: Int,
    val supla: Int
)
