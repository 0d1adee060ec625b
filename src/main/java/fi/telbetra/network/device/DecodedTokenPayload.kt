/*
 * Decoded token fields: renewalPeriod as Long, exp and created as Int.
 */
package fi.telbetra.network.device

import androidx.annotation.Keep

@Keep
data class DecodedTokenPayload(
    val renewalPeriod: Long,
    val exp: Int,
    val created: Int,
    val contentId: String
)
