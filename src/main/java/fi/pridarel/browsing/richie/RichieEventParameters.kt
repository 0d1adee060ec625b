/*
 * Groups a book guid, a seconds value, a trial flag, a user id and entitlement strings.
 */
package fi.pridarel.browsing.richie

import androidx.annotation.Keep

@Keep
data class RichieEventParameters(
        val guid: String,
        val seconds: Double,
        val trial: Boolean,
        val userId: String,
        val entitlements: List<String>,
)
