package fi.pridarel.core.briveria

import androidx.annotation.Keep

/**
 * Unlike BriveRiaToken, these property names carry no JsonName overrides.
 */
@Keep
data class TokenResponse(
    val accessToken: String,
    val expiresIn: Int,
    val refreshToken: String,
    val tokenType: String
)
