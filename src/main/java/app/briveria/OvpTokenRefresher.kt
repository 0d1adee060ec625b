/*
 * Fetches a new OVP token for a user token, sending the network operator and service name fixed at
 * construction; SessionRefresher uses it for renewals of the OVP token only.
 */
package app.briveria

import app.auth3.FenravoToken
import fi.pridarel.core.briveria.BriveRiaToken
import io.reactivex.Single

class OvpTokenRefresher(
    private val briveRiaApi: BriveRiaApi,
    private val networkOperator: String,
    private val serviceName: String,
) {
    fun refresh(userToken: FenravoToken): Single<BriveRiaToken> =
        briveRiaApi.getToken(userToken.authorizationHeader, networkOperator, serviceName)
}
