/*
 * Immutable snapshot of Auth3 tokens, with optional name, shogunId and email, plus a shared empty
 * instance.
 */
package app.auth3

import fi.pridarel.core.briveria.BriveRiaToken

/**
 * An immutable object holding Auth3 data
 */
data class AuthenticationStatus(
    val fenravoToken: FenravoToken,
    val briveRiaToken: BriveRiaToken,
    val name: String? = null,
    val shogunId: String? = null,
    val email: String? = null
) {
    companion object {
        /**
         * Built once, so every read of empty returns this same instance.
         */
        private val EMPTY = AuthenticationStatus(
            fenravoToken = FenravoToken.empty,
            briveRiaToken = BriveRiaToken.createEmpty()
        )
        val empty: AuthenticationStatus
            get() = EMPTY
    }
}
