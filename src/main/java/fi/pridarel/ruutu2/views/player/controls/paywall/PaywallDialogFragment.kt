/*
 * Shows a full-screen paywall for one playable, driven by PaywallViewModel, and hands checkout off
 * to Stripe. onCreate builds the view model before anything else. onViewCreated then wires a
 * RecyclerView to a PaywallAdapter built from three inflated views and asks the view model to load
 * the paywall for the playable's id and type. The view model calls back through PaywallActions:
 * showState pushes each state into the adapter, showCheckout starts Stripe confirmation, and the
 * loading callbacks toggle the progress overlay. onActivityResult finishes a payment from checkout
 * data in the arguments, and onDestroyView clears the view model and drops the cached Stripe
 * client.
 */
package fi.pridarel.ruutu2.views.player.controls.paywall

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.updatePadding
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.stripe.android.Stripe
import com.thirdpresence.ruutu.R
import fi.pridarel.browsing.componentapi.api.ContentType
import fi.pridarel.browsing.util.doOnApplyWindowInsets
import fi.pridarel.core.dealer2.data.CapiPaywallResponse
import fi.pridarel.paywall2.StripePaymentHelper
import fi.pridarel.paywall2.TooltipLinkPlugin
import fi.pridarel.paywall2.viewmodel.InstructionType
import fi.pridarel.paywall2.viewmodel.LocalCheckoutData
import fi.pridarel.paywall2.viewmodel.PaywallActions
import fi.pridarel.paywall2.viewmodel.PaywallState
import fi.pridarel.paywall2.viewmodel.PaywallViewModel
import fi.pridarel.ruutu2.RuutuApplication
import fi.pridarel.ruutu2.views.player.PlayerActivity
import fi.pridarel.ruutu2.views.player.controls.NoChangeItemAnimator
import java.lang.ref.WeakReference
import logging.Log2
import analytics2.EcommerceTracker
import app.video.Programme
import app.video.Video
import app.dialogs.showMessageWithCallback
import app.dialogs.showMyAccountDialog
import ruutu.player.AppSession
import paywall2.PaywallCheckoutRepository
import paywall3.PaywallAdapter
import io.noties.markwon.Markwon
import paywall.PaywallActionListener
import paywall.PaywallDialogView
import paywall.PaywallFullView
import paywall.PaywallMessageView

/**
 * Serves two roles: the view model's PaywallActions callback target and the PaywallActionListener
 * for the paywall views.
 */
class PaywallDialogFragment: DialogFragment(), PaywallActions,
    PaywallActionListener {
    /**
     * Created on first use by getStripe and reset to null in onDestroyView, so a recreated view
     * builds a fresh client.
     */
    private var stripe: Stripe? = null

    /**
     * A single tracker is shared by the view model, the adapter and the Stripe result handling, so
     * paywall views and orders are recorded in one place.
     */
    private val orderState = EcommerceTracker()

    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var paywallWidgetViewModel: PaywallViewModel

    /**
     * The playable passed in the arguments of this dialog.
     */
    private val playable: Programme
        get() = arguments?.getSerializable("playable") as Programme

    /**
     * A Video maps to STREAM and any other Programme to VIDEO, and that type is sent with the id
     * to loadPaywall.
     */
    private val playableType: ContentType
        get() = if (playable is Video) ContentType.STREAM else ContentType.VIDEO

    /**
     * A Video uses its own id, while other programmes use readyVideoId.
     */
    private val playableId: String
        get() = (if (playable is Video) (playable as Video).id else playable.readyVideoId).toString()

    /**
     * The cached client is reused, so publishableKey only takes effect on the first call after a
     * reset.
     */
    private fun getStripe(publishableKey: String, context: Context): Stripe {
        if(stripe == null) stripe = Stripe(context, publishableKey)
        return stripe!!
    }

    /**
     * Does nothing when the host activity is not a PlayerActivity.
     */
    private fun dismissPlayer(){
        (activity as? PlayerActivity)?.clearSavedState()
    }

    /*
        The ViewModel does not destroy itself automatically,
        so its internal state is cleared in onDestroyView().
    */
    private fun initViewModel() {
        val appSession = RuutuApplication.getEnv().pridarelEnv as? AppSession
        // The view model holds this fragment only through a weak reference, so it does not keep a
        // destroyed fragment reachable.
        val context = WeakReference<PaywallActions>(this)
        val repository = PaywallCheckoutRepository(
                RuutuApplication.getEnv().dealerRepositoryV2,
                RuutuApplication.getEnv().componentApiRepository,
                RuutuApplication.getEnv().reAuthenticationProvider
        )
        val authHelper = RuutuApplication.getEnv().reAuthenticationProvider

        paywallWidgetViewModel = PaywallViewModel(context, repository, authHelper, orderState, appSession?.adState?.allowInAppPurchase ?: true, true)
    }

    private fun setupPaywall(v: View) {
        val recyclerView = v.findViewById<RecyclerView>(R.id.recycler_view)
        // Scrolling is disabled in both directions, so the list only lays out the adapter's views
        // and the user cannot scroll them.
        recyclerView.layoutManager = object: LinearLayoutManager(recyclerView.context) {
            override fun canScrollHorizontally(): Boolean = false
            override fun canScrollVertically(): Boolean = false
        }
        val itemAnimator: RecyclerView.ItemAnimator = NoChangeItemAnimator()
        recyclerView.itemAnimator = itemAnimator

        val layoutInflater = LayoutInflater.from(requireContext())

        // Each view is inflated with the RecyclerView as parent only for layout params and is not
        // attached, because the adapter places it.
        val fullPaywallView = layoutInflater.inflate(R.layout.paywall_view, recyclerView, false)
        val orderConfirmedView = layoutInflater.inflate(R.layout.paywall_order_confirmed_view, recyclerView, false)
        val instructionsView = layoutInflater.inflate(R.layout.paywall_instructions_view, recyclerView, false)

        val fullView = PaywallFullView(fullPaywallView, this)
        val dialogView = PaywallDialogView(orderConfirmedView)

        // The notification button cancels the dialog through onAction.
        instructionsView.findViewById<View>(R.id.paywall_notification_button).setOnClickListener{ onAction() }

        val messageView = PaywallMessageView(instructionsView)

        val markwonRenderer = Markwon.builder(requireContext())
                .usePlugin(TooltipLinkPlugin())
                .build()

        // The overlay shows before loading starts and is hidden later through hideLoading or
        // onStart2.
        showLoading()
        recyclerView.adapter = PaywallAdapter(fullView, dialogView, messageView, paywallWidgetViewModel, markwonRenderer, orderState)

        // Results arrive asynchronously through showState, not as a return value.
        paywallWidgetViewModel.loadPaywall(playableId, playableType)

        fadeContent(true)
    }

    /**
     * Animates the root view's alpha over 300 ms. On show it becomes VISIBLE at the start so the
     * fade-in can be seen. On hide it becomes GONE only at the end.
     */
    fun fadeContent(visible: Boolean) {
        fun View.showView() { visibility = View.VISIBLE }
        fun View.hideView() { visibility = View.GONE }

        view?.apply {
            if (visible) {
                animate()?.setDuration(300)?.alpha(1f)?.withStartAction { showView() }
            } else {
                animate()?.setDuration(300)?.alpha(0f)?.withEndAction { hideView() }
            }
        }
    }

    override fun showCheckout(localCheckoutData: LocalCheckoutData) {
        // The !! throws if the checkout data carries no publishable key.
        StripePaymentHelper.confirmPaymentIntent(this, localCheckoutData, getStripe(localCheckoutData.publishableKey!!, requireActivity()))
    }

    override fun showState(item: PaywallState) {
        // Only SubscriptionRequired is tracked, and only when its first response is a Success; an
        // empty list gives null and nothing is tracked.
        if (item is PaywallState.SubscriptionRequired) {
            val success = item.response.firstOrNull() as CapiPaywallResponse.Success?
            if (success != null) {
                orderState.trackPaywallView(success)
            }
        }
        (requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter as? PaywallAdapter)?.setState(item)
    }

    override fun getInstructionText(instructionType: InstructionType): String {
        // The when must cover every InstructionType, so adding a new type means adding a string
        // here.
        return when(instructionType) {
            InstructionType.DEFAULT -> getString(R.string.ruutu_order_instructions)
            InstructionType.MANAGE_ORDER-> getString(R.string.ruutu_manage_order_instructions)
            InstructionType.CARD_INVALID -> getString(R.string.ruutu_stripe_card_setup_or_sca_error)
            InstructionType.LIMIT_EXCEEDED -> getString(R.string.watch_hour_limit_exceeded_20)
        }
    }

    override fun onConfirm(message: String, callback: () -> Unit) {
        // When the fragment is detached, no dialog is shown and the callback never runs.
        context?.let { showMessageWithCallback(it, message, callback) }
    }

    override fun onRetry(messageResId: Int, callback: () -> Unit) {
        context?.let { showMessageWithCallback(it, requireContext().getString(messageResId), callback) }
    }

    // same as onCancel
    override fun onRefresh() {
        onCancel()
    }

    /**
     * Closing is delegated to the host activity's back press handling.
     */
    override fun onCancel() {
        requireActivity().onBackPressed()
    }

    override fun onAction() {
        // Does nothing if the dialog is null.
        dialog?.cancel()
    }

    override fun onReload() {
        Log2.loggerInstance.log("showContent()")
        dialog?.cancel()
    }

    override fun showMyAccount() {
        showMyAccountDialog(requireContext())
    }

    override fun showLoading() {
        // requireView throws if the view is not created or has been destroyed.
        requireView().findViewById<FrameLayout>(R.id.progress_bar_container).visibility = View.VISIBLE
    }

    override fun onStart2() = hideLoading()

    override fun hideLoading() {
        requireView().findViewById<FrameLayout>(R.id.progress_bar_container).visibility = View.GONE
    }

    fun notifyContentChanged() {
        // RecyclerViews don't allow setting adapters when in layout phase, so notify and it will update itself.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter?.notifyItemChanged(0)
    }

// Lifecycle stuff ==============================================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        // The view model is built before super.onCreate, so it exists by the time onViewCreated
        // calls setupPaywall.
        initViewModel()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = inflater.inflate(R.layout.paywall_widget, container, false)
        // System window insets become top and bottom padding, keeping the paywall clear of the
        // status and navigation bars in the full-screen window.
        layout.doOnApplyWindowInsets { view, windowInsets, _ ->
            val top: Int = windowInsets.systemWindowInsetTop
            val bottom: Int = windowInsets.systemWindowInsetBottom
            view.updatePadding(top =top, bottom = bottom)
        }
        return layout
    }

    override fun onDestroyView() {
        paywallWidgetViewModel.onCleared()
        // The next getStripe call creates a new client.
        stripe = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // The window fills the screen and has a transparent background, so the layout itself
        // decides what is drawn.
        dialog?.window?.run {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.requestFocus()
        setupPaywall(view)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The checkout data is removed from the arguments as soon as it is read, so a repeated
        // result cannot confirm the same payment twice. Results without this data are only passed
        // to super.
        arguments?.getParcelable<LocalCheckoutData>("PridarelLocalCheckoutDataExtra")?.let { localCheckoutData ->
            arguments?.remove("PridarelLocalCheckoutDataExtra")
            dismissPlayer()
            // The player's saved state is cleared before the result is confirmed. The view model,
            // the tracker and this fragment are passed along so the outcome reaches both the UI
            // and tracking.
            StripePaymentHelper.confirmStripeResult(requestCode, data,   localCheckoutData, paywallWidgetViewModel, this, getStripe(localCheckoutData.publishableKey!!, requireContext()), orderState, requireActivity().theme)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    companion object {
        /**
         * Returns a new instance of the dialog for the given playable
         *
         * @param item The playable to display and purchase
         *
         * @return The PaywallDialogFragment
         */
        fun newInstance(item: Programme): PaywallDialogFragment {
            // The "playable" key must match the one read by the playable getter, otherwise that
            // getter's cast fails.
            val args: Bundle = Bundle().apply{ putSerializable("playable", item) }
            return PaywallDialogFragment().apply { arguments = args }
        }
    }
}
