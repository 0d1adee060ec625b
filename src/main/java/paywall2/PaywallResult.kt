/*
 * Sorts the outcome of loading paywalls into five cases: a list of successful paywalls, one active
 * paywall, or an error response filed as ScaRequired, ResubmitCard or plain Error.
 */
package paywall2

import fi.pridarel.core.dealer2.data.CapiPaywallResponse

/** What loading the paywall gave (see toPaywallResult and toSuccessResult). */
sealed class PaywallResult {
    data class Paywalls(val successes: List<CapiPaywallResponse.Success>) : PaywallResult()
    data class ScaRequired(val response: CapiPaywallResponse.Error) : PaywallResult()
    data class ResubmitCard(val response: CapiPaywallResponse.Error) : PaywallResult()
    data class Error(val response: CapiPaywallResponse.Error) : PaywallResult()
    data class Active(val response: CapiPaywallResponse.Success) : PaywallResult()
}
