/*
 * Passes a checkout result through reauthentication when it asks for it. A
 * ReauthenticationRequired result starts full reauthentication through the helper, and each value
 * that emits is replaced by the original result, so callers still receive that same result. Any
 * other result is emitted at once through Observable.just.
 */
package fi.pridarel.paywall2.viewmodel

import paywall2.CheckoutResult

import fi.pridarel.core.authentication.AuthenticationHelper
import fi.pridarel.core.authentication.ReauthenticationOptions

import io.reactivex.Observable as p_2

fun reauthenticate(
    data: CheckoutResult,
    reAuthenticationProvider: AuthenticationHelper
): p_2<CheckoutResult> {
    return maybeReauthenticate(data, reAuthenticationProvider)
}

private fun maybeReauthenticate(
    data: CheckoutResult,
    reAuthenticationProvider: AuthenticationHelper
): p_2<CheckoutResult> =
    when (data) {
        is CheckoutResult.ReauthenticationRequired -> reAuthenticationProvider.reauthenticate(ReauthenticationOptions.FullReauthentication).toObservable()
            .map { data }
        else -> p_2.just(data)
    }
