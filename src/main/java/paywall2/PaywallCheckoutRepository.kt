/*
 * Wraps dealer checkout and component-API paywall fetches, converting each response through the
 * mapper functions into result streams. Paywall fetches first reauthenticate without forcing it
 * and call the API with the resulting tokens. On an HTTP 401 they run one full reauthentication
 * and retry once, while other errors pass through. Checkout stamps the locally chosen additions
 * onto the response before mapping.
 */
package paywall2

import app.checkout.CheckoutRepository
import fi.pridarel.browsing.componentapi.api.ComponentApiRepository
import fi.pridarel.browsing.componentapi.api.ContentType
import fi.pridarel.core.authentication.AuthenticationHelper
import fi.pridarel.core.authentication.ReauthenticationOptions
import fi.pridarel.paywall2.viewmodel.LocalCheckoutData
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.HttpException
import java.net.HttpURLConnection

class PaywallCheckoutRepository(
    private val dealerRepository: CheckoutRepository,
    private val capiRepository: ComponentApiRepository,
    private val reAuthenticationProvider: AuthenticationHelper,
) {
    /**
     * additionsLocal is overwritten with the additions that were sent, so the result carries them
     * whatever the server returned.
     */
    fun checkout(localCheckoutData: LocalCheckoutData): Observable<CheckoutResult> =
        dealerRepository
            .checkout(
                localCheckoutData.csrf,
                localCheckoutData.additions,
                localCheckoutData.paymentMethodId,
            )
            .map { checkoutResponse ->
                checkoutResponse.copy(additionsLocal = localCheckoutData.additions)
            }
            .map(::toCheckoutResult)

    /**
     * A 401 from the retry is not caught again, so a second failure reaches the subscriber as an
     * error.
     */
    fun purchaseProduct(productId: String, type: ContentType): Observable<PaywallResult> =
        reAuthenticationProvider
            .reauthenticate(ReauthenticationOptions.NoReauthentication)
            .flatMap { capiRepository.getPaywall(productId, type, it.newAuthenticationStatus.fenravoToken) }
            // On 401, retry once after a full re-authentication
            .onErrorResumeNext { origin ->
                if (origin is HttpException && origin.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    reAuthenticationProvider
                        .reauthenticate(ReauthenticationOptions.FullReauthentication)
                        .flatMap { capiRepository.getPaywall(productId, type, it.newAuthenticationStatus.fenravoToken) }
                } else {
                    // Non-401 HTTP codes and non-HTTP failures propagate unchanged.
                    Single.error(origin)
                }
            }
            .map(::toPaywallResult)
            .toObservable()

    /**
     * Passes both tokens from the reauthentication status, and a successful response maps to a
     * Paywalls list.
     */
    fun getCapiPaywall(): Observable<PaywallResult> =
        reAuthenticationProvider
            .reauthenticate(ReauthenticationOptions.NoReauthentication)
            .flatMap { capiRepository.getPaywall2(it.newAuthenticationStatus.fenravoToken, it.newAuthenticationStatus.briveRiaToken) }
            // On 401, retry once after a full re-authentication
            .onErrorResumeNext { origin ->
                if (origin is HttpException && origin.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    reAuthenticationProvider
                        .reauthenticate(ReauthenticationOptions.FullReauthentication)
                        .flatMap { capiRepository.getPaywall2(it.newAuthenticationStatus.fenravoToken, it.newAuthenticationStatus.briveRiaToken) }
                } else {
                    Single.error(origin)
                }
            }
            .map(::toSuccessResult)
            .toObservable()

    /**
     * This call has no reauthentication or retry, so errors from fetchDealerStatus reach the
     * subscriber as-is.
     */
    fun getDealerStatus(): Single<DealerStatusResult> =
        dealerRepository.fetchDealerStatus()
            .map(::toDealerStatusResult)
}
