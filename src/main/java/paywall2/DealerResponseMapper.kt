/*
 * Mapping functions that turn dealer and paywall network responses into the result types the
 * repository emits, choosing each case from response flags or error types and wrapping the
 * response unchanged.
 */
package paywall2

import fi.pridarel.core.dealer.data.CapiPaywall2Response
import fi.pridarel.core.dealer2.data.CapiPaywallResponse
import fi.pridarel.core.dealer2.data.CheckoutResponse
import fi.pridarel.core.dealer2.data.DealerErrorType
import fi.pridarel.core.dealer2.data.DealerStatusResponse

/**
 * Non-Success items are dropped, so a list holding only errors still yields Paywalls, with an
 * empty list.
 */
fun toSuccessResult(response: CapiPaywall2Response): PaywallResult =
    PaywallResult.Paywalls(response.content.items.filterIsInstance<CapiPaywallResponse.Success>())

fun toPaywallResult(response: CapiPaywallResponse): PaywallResult =
    when (response) {
        is CapiPaywallResponse.Error -> when (response.checkout_data.errorType) {
            // SCA_REQUIRED and RESUBMIT_CARD get their own results; every other error type maps to
            // the generic Error.
            DealerErrorType.SCA_REQUIRED -> PaywallResult.ScaRequired(response)
            DealerErrorType.RESUBMIT_CARD -> PaywallResult.ResubmitCard(response)
            else -> PaywallResult.Error(response)
        }

        is CapiPaywallResponse.Success -> when {
            // An active checkout maps to Active; an inactive one reaches the else branch and is
            // returned as a one-element Paywalls list.
            response.checkout_data.active ->
                PaywallResult.Active(response)

            response.checkout_data.active -> throw RuntimeException(
                "Unknown error occurred when handling successful CapiPaywallResponse: $response"
            )

            else ->
                PaywallResult.Paywalls(listOf(response))
        }
    }

fun toCheckoutResult(response: CheckoutResponse): CheckoutResult =
    when {
        // The SCA check must come before the plain success check, or a successful response that
        // still needs SCA would map to Success.
        response.success && response.isSCARequired() -> CheckoutResult.ScaRequired(response)
        response.success -> CheckoutResult.Success(response)
        else -> when (response.errorType) {
            DealerErrorType.PAYMENT_PROBLEM -> CheckoutResult.PaymentProblem(response)
            DealerErrorType.CARD_INVALID -> CheckoutResult.CardInvalid(response)
            else -> CheckoutResult.Error(response)
        }
    }

/**
 * Exhaustive over the two response subtypes, so there is no else branch.
 */
fun toDealerStatusResult(response: DealerStatusResponse): DealerStatusResult =
    when (response) {
        is DealerStatusResponse.Success -> DealerStatusResult.Success(response)
        is DealerStatusResponse.Error -> DealerStatusResult.Error(response)
    }
