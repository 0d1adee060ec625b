/*
 * Holds token fields whose names Gson matches against the JSON keys.
 */
package fi.pridarel.player2.deviceapi

import androidx.annotation.Keep

@Keep
data class DecodedTokenPayload(
    val renewalPeriod: Long,
    val exp: Int,
    val created: Int,
    val contentId: String
)
