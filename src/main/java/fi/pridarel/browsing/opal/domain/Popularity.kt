/*
 * Serializable popularity scores for the hour, day, week, recent and forever windows.
 */
package fi.pridarel.browsing.opal.domain

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class Popularity(
    val hour: Double,
    val day: Double,
    val week: Double,
    val recent: Double,
    val forever: Double
) : Serializable
