/*
 * Holds two integers, a total and a count, without behavior.
 */
package fi.pridarel.browsing.opal.domain

import androidx.annotation.Keep

@Keep
data class Meta(
    val total: Int,
    val count: Int
)
