/*
 * Carries a paywall response's status, code, success flag, optional message and optional product
 * wrapper, and extends UtilityBase with a null constructor argument.
 */
package fi.pridarel.core.dealer.data

import androidx.annotation.Keep
import app.dealer.UtilityBase

@Keep
data class PaywallResponse(
    val message: String?,
    val status: String,
    val code: Int,
    val success: Boolean,
    val data: PaywallProductWrapper?
): UtilityBase<PaywallProductWrapper?>(null) {
    companion object
}
