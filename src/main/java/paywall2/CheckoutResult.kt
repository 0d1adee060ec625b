package paywall2

import fi.pridarel.core.dealer2.data.CheckoutResponse

/** What a dealer checkout gave (see toCheckoutResult). */
sealed class CheckoutResult {
    data class Success(val response: CheckoutResponse) : CheckoutResult()
    data class ScaRequired(val response: CheckoutResponse) : CheckoutResult()

    /** A payment the dealer refused; the view model shows its message. */
    sealed class Failure(val response: CheckoutResponse) : CheckoutResult()
    class PaymentProblem(response: CheckoutResponse) : Failure(response)
    class CardInvalid(response: CheckoutResponse) : Failure(response)

    data class Error(val response: CheckoutResponse) : CheckoutResult()
    object ReauthenticationRequired : CheckoutResult()
}
