/*
 * Callbacks for checkout progress: status changes and resets, plus two success callbacks, one
 * carrying the payment method id. Each success callback includes the selected additions.
 */
package app.checkout

import fi.pridarel.core.dealer2.data.CapiPaywallResponse

interface CheckoutListener {
    fun onStatusChanged(status: CheckoutStatus)
    fun onStatusReset(status: CheckoutStatus)
    fun onPaymentSuccess(
        paymentMethodId: String,
        success: CapiPaywallResponse.Success,
        additions: List<String>
    )

    fun onCapiSuccess(success: CapiPaywallResponse.Success, additions: List<String>)
}
