/*
 * Drives a paywall screen by loading paywall data, running checkout and card-setup flows, and
 * turning each result into calls on a view that is held weakly. Methods that start a request
 * usually call showLoading first. They then subscribe to a repository stream observed on the
 * Android main thread and add the subscription to a shared CompositeDisposable. Each success or
 * error callback first calls onStart2 and then dispatches on a sealed result type. Most retry
 * lambdas call reloadOrShow(false), which reruns loadPaywall with the productId and productType
 * stored by the last loadPaywall call. onCleared disposes every pending subscription.
 */
package fi.pridarel.paywall2.viewmodel

import app.checkout.CheckoutListener
import paywall2.CheckoutResult
import paywall2.DealerStatusResult
import paywall2.PaywallCheckoutRepository
import paywall2.PaywallResult
import com.stripe.android.core.exception.StripeException
import fi.pridarel.browsing.componentapi.api.ContentType
import fi.pridarel.core.authentication.AuthenticationHelper
import fi.pridarel.core.dealer2.data.CapiPaywallResponse
import fi.pridarel.core.dealer2.data.DealerErrorType
import fi.pridarel.paywall2.R
import app.logging2.ErrorReporter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Every view call goes through weakView.get()?., so once the view has been collected, results and
 * errors still run their logic and logging but show nothing.
 */
class PaywallViewModel(
    private val weakView: WeakReference<PaywallActions>,
    private val paywallUseCases: PaywallCheckoutRepository,
    private val reAuthenticationProvider: AuthenticationHelper,
    private val paywallAnalytics: CheckoutListener,
    private val allowInAppPurchase: Boolean,
    private val isRuutu: Boolean,
) {

    /**
     * onCleared disposes this container, which stops callbacks from streams still in flight; a
     * subscription added after disposal is disposed at once by CompositeDisposable.
     */
    private val disposables = CompositeDisposable()
    /**
     * Set by startCheckout and read when a checkout succeeds; while it is null, the
     * onPaymentSuccess analytics call is skipped.
     */
    private var paywallResponse: CapiPaywallResponse.Success? = null
    /**
     * Set to true on every path that confirms a subscription: a checkout Success, a paywall Active
     * result and a dealer status Success.
     */
    private val purchaseCompleted = AtomicBoolean(false)
    private val redirectPending = AtomicBoolean(false)

    /**
     * productId and productType keep these defaults until loadPaywall runs, and reloadOrShow
     * passes whatever values they currently hold.
     */
    private var productId: String = ""
    private var productType: ContentType = ContentType.VIDEO

    /**
     * Used as the retry action for paywall load failures; instead of calling loadPaywall directly
     * it marks a redirect as pending and asks the view to refresh.
     */
    private fun handleRedirect() {
        redirectPending.set(true)
        weakView.get()?.onRefresh()
    }

    private fun onCheckoutSuccess(
        localCheckoutData: LocalCheckoutData,
        result: CheckoutResult
    ) {
        // onStart2 pairs with the showLoading call made when each request starts, and it runs before
        // the result is handled.
        weakView.get()?.onStart2()
        handleCheckoutResult(result, localCheckoutData)
    }

    /**
     * Reached when the checkout stream started by startCheckout fails; its retry reloads the
     * paywall rather than repeating the checkout.
     */
    private fun onCheckoutError(e: Throwable) {
        ErrorReporter.error("Failed to start checkout flow", e)
        weakView.get()?.onStart2()
        weakView.get()?.onRetry(R.string.general_error_message) { reloadOrShow(false) }
    }

    /**
     * Called from onCardSetupFinished when no further checkout is needed, so the dealer status
     * decides whether the order is confirmed.
     */
    private fun fetchUserStatus() {
        weakView.get()?.showLoading()
        val disposable = paywallUseCases.getDealerStatus()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onUserStatus, ::onUserStatusError)
        disposable.addTo(disposables)
    }

    private fun onUserStatus(data: DealerStatusResult) {
        weakView.get()?.onStart2()
        handleStatusResult(data)
    }

    private fun onUserStatusError(e: Throwable) {
        ErrorReporter.error("Failed to fetch user status from dealer", e)
        weakView.get()?.onStart2()
        // This retry calls showPaywall, which asks the view to reload, rather than calling
        // fetchUserStatus again.
        weakView.get()?.onRetry(R.string.general_error_message) { showPaywall() }
    }

    fun isPaywallEnabled(): Boolean = allowInAppPurchase

    fun showPaywall() {
        weakView.get()?.onReload()
    }

    /**
     * Shared by the startCheckout path and the post-card-setup path. Failure and Error are handled
     * identically, and every retry here reloads the paywall.
     */
    private fun handleCheckoutResult(result: CheckoutResult, data: LocalCheckoutData) {
        when (result) {
            is CheckoutResult.Success -> {
                purchaseCompleted.set(true)
                // listOfNotNull gives an empty list when the response has no subscription, so
                // OrderConfirmed is still shown.
                weakView.get()?.showState(PaywallState.OrderConfirmed(listOfNotNull(result.response.subscription)))
                paywallResponse?.let { capiPaywall ->
                    result.response.subscription?.stripeSubscriptionId?.let { subscriptionId ->
                        paywallAnalytics.onPaymentSuccess(subscriptionId, capiPaywall, data.additions)
                    }
                }
            }

            is CheckoutResult.ScaRequired -> {
                // If the copied data comes back through onCardSetupFinished, the false
                // needCheckoutAfterScaConfirmed flag routes it to fetchUserStatus instead of a
                // second checkout.
                val sca = result.response.sca
                // todo: handle sca result null better way
                if (sca == null) {
                    weakView.get()?.onRetry(R.string.payment_failed_message) { reloadOrShow(false) }
                } else {
                    weakView.get()?.showCheckout(
                        checkoutData = data.copy(
                            publishableKey = sca.publishableKey,
                            paymentIntentSecret = sca.paymentIntentSecret,
                            needCheckoutAfterScaConfirmed = false,
                        )
                    )
                }
            }

            is CheckoutResult.Failure -> {
                val retryAction = { reloadOrShow(false) }
                val errorMessage = result.response.message
                // A message that is null, empty or only whitespace falls back to the generic
                // payment_failed_message string; any other server text is shown as is through
                // onConfirm.
                if (errorMessage != null && errorMessage.isNotBlank()) {
                    weakView.get()?.onConfirm(errorMessage, retryAction)
                } else {
                    weakView.get()?.onRetry(R.string.payment_failed_message, retryAction)
                }
            }

            is CheckoutResult.Error -> {
                val retryAction = { reloadOrShow(false) }
                val errorMessage = result.response.message
                if (errorMessage != null && errorMessage.isNotBlank()) {
                    weakView.get()?.onConfirm(errorMessage, retryAction)
                } else {
                    weakView.get()?.onRetry(R.string.payment_failed_message, retryAction)
                }
            }

            else -> {
                // Covers CheckoutResult subtypes not matched above; the message resource depends
                // only on isRuutu.
                val errorId = if (isRuutu) R.string.ruutu_purchase_fail_message else R.string.login_required_message
                weakView.get()?.onRetry(errorId) { reloadOrShow(false) }
            }
        }
    }

    private fun handlePaywallResult(data: PaywallResult) {
        when (data) {
            is PaywallResult.Paywalls -> {
                // On Ruutu, when the first paywall entry has the checkout type "addon",
                // instructions are shown whatever allowInAppPurchase says. Otherwise
                // allowInAppPurchase chooses between the full subscription list and instructions
                // built from the first entry. A missing title, icon or suffix becomes "".
                if (isRuutu && (data.successes?.firstOrNull()?.checkout_data?.type == "addon")) {
                    weakView.get()?.showState(PaywallState.Instructions(
                        line1 = data.successes?.firstOrNull()?.title ?: "",
                        line2 = weakView.get()?.getInstructionText(InstructionType.DEFAULT),
                        productId = productId,
                        iconUrl = data.successes?.firstOrNull()?.icon ?: "",
                        header = data.successes?.firstOrNull()?.title_suffix ?: ""
                    ))
                } else if (allowInAppPurchase) {
                    weakView.get()?.showState(
                        PaywallState.SubscriptionRequired(data.successes, productId)
                    )
                } else {
                    weakView.get()?.showState(PaywallState.Instructions(
                        line1 = data.successes?.firstOrNull()?.title ?: "",
                        line2 = weakView.get()?.getInstructionText(InstructionType.DEFAULT),
                        productId = productId,
                        iconUrl = data.successes?.firstOrNull()?.icon ?: "",
                        header = data.successes?.firstOrNull()?.title_suffix ?: ""
                    ))
                }
            }

            is PaywallResult.Active -> {
                // The user already has an active subscription, so the view is asked to reload
                // instead of showing a paywall.
                purchaseCompleted.set(true)
                showPaywall()
            }

            is PaywallResult.ResubmitCard -> {
                weakView.get()?.showState(PaywallState.Instructions(
                    line1 = "",
                    line2 = weakView.get()?.getInstructionText(InstructionType.CARD_INVALID),
                    productId = productId
                ))
            }

            is PaywallResult.ScaRequired -> {
                // Unlike the checkout ScaRequired branch, this builds new LocalCheckoutData from
                // the paywall response's csrf and SCA action. The flag is again false, so a later
                // onCardSetupFinished fetches status.
                val action = data.response.checkout_data.action
                if (action == null) {
                    weakView.get()?.onRetry(R.string.payment_failed_message) { reloadOrShow(false) }
                } else {
                    weakView.get()?.showCheckout(
                        checkoutData = LocalCheckoutData(
                            csrf = data.response.checkout_data.csrf!!,
                            publishableKey = action.publishableKey,
                            paymentIntentSecret = action.paymentIntentSecret,
                            needCheckoutAfterScaConfirmed = false,
                        )
                    )
                }
            }

            is PaywallResult.Error -> {
                // The logged name is "null" when errorType is absent. Only EXTERNAL_SUBSCRIPTION
                // gets its own message, and the retry goes through handleRedirect.
                ErrorReporter.error("Failed to load paywall: ${data.response.checkout_data.errorType?.name}")
                val errorType = data.response.checkout_data.errorType
                val errorId = if (errorType == DealerErrorType.EXTERNAL_SUBSCRIPTION) {
                    R.string.paywall_subscribed_external_error
                } else {
                    R.string.general_error_message
                }
                weakView.get()?.onRetry(errorId) { handleRedirect() }
            }
        }.apply { Unit } // <- Forcing exhaustive check
    }

    private fun handleStatusResult(data: DealerStatusResult) {
        when (data) {
            is DealerStatusResult.Success -> {
                purchaseCompleted.set(true)
                weakView.get()?.showState(PaywallState.OrderConfirmed(listOfNotNull(data.response.subscription)))
            }

            is DealerStatusResult.Error -> {
                // A status Error offers a retry that reloads the whole paywall for the stored
                // product.
                weakView.get()?.onRetry(R.string.general_error_message) { reloadOrShow(false) }
            }
        }.apply { Unit } // <- Forcing exhaustive check
    }

    /**
     * Only hides the loading indicator; it does not dispose requests that are still in flight.
     */
    fun dismiss() {
        weakView.get()?.hideLoading()
    }

    private fun onPaywallLoaded(result: PaywallResult) {
        weakView.get()?.onStart2()
        handlePaywallResult(result)
    }

    private fun onPaywallLoadError(e: Throwable) {
        ErrorReporter.error("Failed to load paywall and failed to parse error", e)
        weakView.get()?.onStart2()
        weakView.get()?.onRetry(R.string.general_error_message) { handleRedirect() }
    }

    /**
     * Stores the response for success analytics and reports onCapiSuccess before the request
     * starts. Without a csrf no checkout runs, so loading is ended with onStart2 and a retry that
     * reloads the paywall is offered.
     */
    fun startCheckout(capiPaywallResponse: CapiPaywallResponse.Success, additions: List<String>) {
        paywallResponse = capiPaywallResponse
        weakView.get()?.showLoading()

        capiPaywallResponse.checkout_data.csrf?.let { csrf ->
            val checkoutData = LocalCheckoutData(csrf = csrf, additions = additions)
            paywallAnalytics.onCapiSuccess(capiPaywallResponse, additions)
            val disposable = paywallUseCases.checkout(checkoutData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response -> onCheckoutSuccess(checkoutData, response) },
                    ::onCheckoutError
                )
            disposable.addTo(disposables)
        } ?: run {
            weakView.get()?.onStart2()
            weakView.get()?.onRetry(R.string.general_error_message) { reloadOrShow(false) }
        }
    }

    /**
     * Disposes every pending subscription and drops the stored response, so success analytics can
     * no longer fire.
     */
    fun onCleared() {
        disposables.dispose()
        paywallResponse = null
    }

    /**
     * Stores the product before the request so that retries reload the same one. On Ruutu the
     * product id and type go to purchaseProduct, and otherwise getCapiPaywall is called without
     * them.
     */
    fun loadPaywall(productId: String, productType: ContentType) {
        weakView.get()?.showLoading()
        this.productId = productId
        this.productType = productType

        val paywallStream = if (isRuutu) {
            paywallUseCases.purchaseProduct(productId, productType)
        } else {
            paywallUseCases.getCapiPaywall()
        }

        val disposable = paywallStream
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onPaywallLoaded, ::onPaywallLoadError)
        disposable.addTo(disposables)
    }

    /**
     * The when branches are checked in order. If needCheckoutAfterScaConfirmed is false, status is
     * fetched even when no payment method is set. If it is true, a checkout runs only when
     * hasValidPaymentMethod passes, and otherwise the error is logged and a no-op retry is shown.
     */
    fun onCardSetupFinished(
        localCheckoutData: LocalCheckoutData,
    ) {
        when {
            !localCheckoutData.needCheckoutAfterScaConfirmed -> fetchUserStatus()
            localCheckoutData.hasValidPaymentMethod() -> {
                weakView.get()?.showLoading()
                // switchMap swaps each checkout result for the stream returned by
                // mapCheckoutResult, so handleCheckoutResult receives the mapped result.
                val disposable = paywallUseCases.checkout(localCheckoutData)
                    .switchMap { mapCheckoutResult(it) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { response -> onCardCheckoutSuccess(localCheckoutData, response) },
                        ::onCardCheckoutError
                    )
                disposable.addTo(disposables)
            }

            else -> {
                ErrorReporter.error("Failed to setup card, paymentMethodId is null")
                weakView.get()?.dismiss()
                weakView.get()?.onRetry(R.string.payment_failed_message) {}
            }
        }
    }

    /**
     * Passes the checkout result and reAuthenticationProvider to reauthenticate; it is used only
     * by the card-setup checkout stream.
     */
    private fun mapCheckoutResult(result: CheckoutResult) =
        reauthenticate(result, reAuthenticationProvider)

    private fun onCardCheckoutSuccess(
        localCheckoutData: LocalCheckoutData,
        result: CheckoutResult
    ) {
        weakView.get()?.onStart2()
        handleCheckoutResult(result, localCheckoutData)
    }

    private fun onCardCheckoutError(e: Throwable) {
        ErrorReporter.error("Failed to do checkout after card setup finished", e)
        weakView.get()?.onStart2()
        weakView.get()?.onRetry(R.string.general_error_message) { reloadOrShow(false) }
    }

    /**
     * StripeException is not sent to ErrorReporter, while any other exception is logged. Both
     * cases show payment_failed_message with an empty retry action.
     */
    fun onPaymentIntentError(e: Exception) {
        weakView.get()?.dismiss()
        weakView.get()?.onStart2()
        when (e) {
            is StripeException -> weakView.get()?.onRetry(R.string.payment_failed_message) { }
            else -> {
                ErrorReporter.error("Unknown error when confirming payment intent", e)
                weakView.get()?.onRetry(R.string.payment_failed_message) { }
            }
        }
    }

    /**
     * Same handling as onPaymentIntentError, with a different log text for non-Stripe failures.
     */
    fun onSetupIntentError(e: Exception) {
        weakView.get()?.dismiss()
        weakView.get()?.onStart2()
        when (e) {
            is StripeException -> weakView.get()?.onRetry(R.string.payment_failed_message) { }
            else -> {
                ErrorReporter.error("Unknown error when confirming setup intent", e)
                weakView.get()?.onRetry(R.string.payment_failed_message) { }
            }
        }
    }

    /**
     * A completed SCA reloads the paywall so its result decides the next state; an incomplete one
     * only dismisses the view.
     */
    fun onScaCompleted(completed: Boolean) {
        weakView.get()?.onStart2()
        if (completed) {
            reloadOrShow(false)
        } else {
            weakView.get()?.dismiss()
        }
    }

    /**
     * True calls onCancel on the view; false reloads the paywall for the last productId and
     * productType.
     */
    private fun reloadOrShow(isCanceledSca: Boolean = false) {
        if (isCanceledSca) {
            weakView.get()?.onCancel()
        } else {
            loadPaywall(productId, productType)
        }
    }

    /**
     * Sends the same onCapiSuccess event that startCheckout sends, without storing the response or
     * starting a request.
     */
    fun trackPaywallShown(capiPaywallResponse: CapiPaywallResponse.Success, additions: List<String>) {
        paywallAnalytics.onCapiSuccess(capiPaywallResponse, additions)
    }
}
