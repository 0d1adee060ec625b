package app.auth3

import fi.pridarel.core.briveria.BriveRiaToken

/**
 * @param unwantedLogout (Boolean) If true, then this was not user initiated logout.
 */
data class LastAuthenticationStatusBeforeLogout(
    val briveRiaToken: BriveRiaToken,
    val shogunId: String?,
    val unwantedLogout: Boolean,
)
