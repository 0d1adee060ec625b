/*
 * Result of getting an OVP token: Valid carries the token, Invalid none.
 */
package fi.pridarel.core.authentication

import fi.pridarel.core.briveria.BriveRiaToken

sealed class OVPTokenRetrievalResult {
    data class Valid(val token: BriveRiaToken) : OVPTokenRetrievalResult()
    object Invalid : OVPTokenRetrievalResult()
}
