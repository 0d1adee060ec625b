/*
 * Wraps the checkout and dealer-status calls on MeldeZo. checkout builds a request body, posts it
 * with the stored session token and turns parseable HTTP error bodies into responses.
 * fetchDealerStatus uses the session token when it is valid. Otherwise it first runs full
 * reauthentication and uses the token that comes back.
 */
package app.checkout

import com.google.gson.Gson as f_2
import dealerv1.MeldeZoV1
import meldezo.MeldeZo
import fi.pridarel.core.authentication.AuthStateStore
import fi.pridarel.core.authentication.AuthenticationHelper
import fi.pridarel.core.authentication.ReauthenticationOptions
import fi.pridarel.core.dealer2.data.CheckoutRequestBody
import fi.pridarel.core.dealer2.data.CheckoutResponse
import fi.pridarel.core.dealer2.data.DealerStatusResponse
import io.reactivex.Observable as p_2
import io.reactivex.Single as v_2

class CheckoutRepository(
    private val apiKey: String,
    private val account: AuthStateStore,
    private val reAuthenticationProvider: AuthenticationHelper,
    private val meldeZoV1: MeldeZoV1,
    private val meldeZoV2: MeldeZo,
    private val GSON: f_2,
) {

    fun checkout(
        csrf: String,
        additions: List<String>,
        paymentMethodId: String?
    ): p_2<CheckoutResponse> {
        // Without a payment method the body carries only csrf and additions. With one it also adds
        // the email from the account's briveRiaToken.
        val body = if (paymentMethodId == null) {
            CheckoutRequestBody(
                csrf = csrf,
                additions = additions
            )
        } else {
            CheckoutRequestBody(
                csrf = csrf,
                additions = additions,
                stripeEmail = account.briveRiaToken.email,
                paymentMethodId = paymentMethodId
            )
        }

        // The token is read, and postCheckout is called, when this method runs, not when the
        // returned Observable is subscribed.
        val sessionToken = account.sessionToken
        return meldeZoV2.postCheckout(
            apiKey,
            sessionToken.authorizationHeader,
            body
        )
            .toObservable()
            .onErrorResumeNext { e: Throwable -> mapCheckoutException(e, GSON) }
    }

    fun fetchDealerStatus(): v_2<DealerStatusResponse> {
        val sessionToken = account.sessionToken
        // Token validity is checked once, when this method is called.
        return if (sessionToken.isValid())
            meldeZoV2.getDealerStatus(apiKey, sessionToken.authorizationHeader)
        else
            reAuthenticationProvider.reauthenticate(ReauthenticationOptions.FullReauthentication)
                .flatMap {
                    meldeZoV2
                        .getDealerStatus(
                            apiKey,
                            it.newAuthenticationStatus.fenravoToken.authorizationHeader
                        )
                }
    }
}
