/*
 * Wraps the decoded payload carried by DeviceTokenResponse.decodedToken.
 */
package fi.telbetra.network.device

import androidx.annotation.Keep

@Keep
data class DecodedToken(
    val payload: DecodedTokenPayload
)
