/*
 * Outcome of an authentication attempt, where tokens and identity strings default to empty values.
 */
package app.auth3

import fi.pridarel.core.briveria.BriveRiaToken

data class AuthenticationResult(
    val resultCode: ResultCode,
    val fenravoToken: FenravoToken = FenravoToken.empty,
    val briveRiaToken: BriveRiaToken = BriveRiaToken.createEmpty(),
    val shogunId: String = "",
    val name: String = ""
)
