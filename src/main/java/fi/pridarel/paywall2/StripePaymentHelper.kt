/*
 * Starts Stripe's confirmation of a card payment from a fragment and later takes the activity
 * result that Stripe returns. The result is offered first to the payment-intent handler and then
 * to the setup-intent handler. Either path ends in a call on the view model: a finished card
 * setup, a failed SCA step, or an error method for the intent type.
 */
package fi.pridarel.paywall2

import android.content.Intent
import android.content.res.Resources
import androidx.fragment.app.Fragment
import app.checkout.CheckoutListener
import app.checkout.CheckoutStatus
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentIntentResult
import com.stripe.android.SetupIntentResult
import com.stripe.android.Stripe
import com.stripe.android.StripeIntentResult
import com.stripe.android.model.ConfirmPaymentIntentParams
import fi.pridarel.paywall2.viewmodel.LocalCheckoutData
import fi.pridarel.paywall2.viewmodel.PaywallActions
import fi.pridarel.paywall2.viewmodel.PaywallViewModel

/**
 * Card confirmation (SCA) with Stripe for the paywall; the outcome goes back to the view model.
 */
object StripePaymentHelper {

    /**
     * The client secret is asserted non-null, so checkout data without a paymentIntentSecret
     * throws here instead of starting confirmation.
     */
    fun confirmPaymentIntent(fragment: Fragment, data: LocalCheckoutData, stripe: Stripe) =
        stripe.confirmPayment(fragment, ConfirmPaymentIntentParams.create(data.paymentIntentSecret!!))

    /** Hands Stripe's activity result to the view model; a confirmed intent re-reads the dealer status. */
    @Suppress("UNUSED_PARAMETER")
    fun confirmStripeResult(
        requestCode: Int, result: Intent?, data: LocalCheckoutData, viewModel: PaywallViewModel,
        view: PaywallActions, stripe: Stripe, tracker: CheckoutListener, theme: Resources.Theme
    ) {
        // onPaymentResult returns true when it handled the request code, so the `||` tries
        // onSetupResult only for results it did not claim.
        stripe.onPaymentResult(requestCode, result, object : ApiResultCallback<PaymentIntentResult> {
            override fun onSuccess(result: PaymentIntentResult) {
                // Only the SUCCEEDED outcome counts as confirmed; every other outcome is reported
                // to the tracker as FAIL.
                val confirmed = result.outcome == StripeIntentResult.Outcome.SUCCEEDED
                tracker.onStatusChanged(if (confirmed) CheckoutStatus.SUCCESS else CheckoutStatus.FAIL)
                // A confirmed payment hands on the checkout data unchanged, while a setup intent
                // first copies in the payment method id.
                if (confirmed) viewModel.onCardSetupFinished(data) else viewModel.onScaCompleted(false)
            }

            override fun onError(e: Exception) = viewModel.onPaymentIntentError(e)
        }) || stripe.onSetupResult(requestCode, result, object : ApiResultCallback<SetupIntentResult> {
            // The payment method id that the setup intent produced is copied into the checkout
            // data, so the view model carries it on.
            override fun onSuccess(result: SetupIntentResult) =
                viewModel.onCardSetupFinished(data.copy(paymentMethodId = result.intent.paymentMethodId))

            override fun onError(e: Exception) = viewModel.onSetupIntentError(e)
        })
    }
}
