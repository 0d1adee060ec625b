package fi.pridarel.core.authentication

import fk.BaseAnalyticsTracker
import io.reactivex.Single

/**
 * The stored OVP token while it is valid, else the one an OVP re-authentication gives; Invalid
 * when that one is not valid either (e.g. the user is logged out).
 */
fun getValidOVPToken(
    reAuthenticationProvider: AuthenticationHelper,
    env: BaseAnalyticsTracker,
): Single<OVPTokenRetrievalResult> {
    val stored = env.getAccount().briveRiaToken
    val token = if (stored.isValid()) {
        Single.just(stored)
    } else {
        reAuthenticationProvider.reauthenticate(ReauthenticationOptions.OVPReauthentication)
            .map { it.newAuthenticationStatus.briveRiaToken }
    }
    return token.map { if (it.isValid()) OVPTokenRetrievalResult.Valid(it) else OVPTokenRetrievalResult.Invalid }
}
