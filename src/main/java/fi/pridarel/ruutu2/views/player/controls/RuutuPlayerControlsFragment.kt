/*
 * Drives the player-controls screen: it builds a PlayerControlsWidget view model and a
 * PaywallViewModel from the host activity's environment, then binds Rx streams from the widget to
 * the views. Those streams cover the error indicator, action bar and system-bar hiding, seek
 * buttons, toasts, series recommendations and the paywall list. The paywall path combines the
 * widget's paywall-visible flag with the current media id; when it turns on, a new PaywallAdapter
 * is installed and the paywall is loaded. The paywall view model then calls back through the
 * PaywallActions methods here, such as showState, showCheckout and onConfirm, and checkout results
 * come back through onActivityResult. Subscriptions are handed to addDisposable or keepDisposable,
 * and onDestroyView clears the paywall view model, the cached Stripe client and the list adapter.
 */
package fi.pridarel.ruutu2.views.player.controls

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.stripe.android.Stripe
import com.thirdpresence.ruutu.R
import logging.AppLogger
import logging.ErrorLog
import logging.LogTagFactory
import paywall3.PaywallAdapter
import fi.pridarel.paywall2.StripePaymentHelper
import fi.pridarel.paywall2.TooltipLinkPlugin
import fi.pridarel.paywall2.viewmodel.InstructionType
import fi.pridarel.paywall2.viewmodel.LocalCheckoutData
import fi.pridarel.paywall2.viewmodel.PaywallActions
import fi.pridarel.paywall2.viewmodel.PaywallState as PaywallEvent
import fi.pridarel.paywall2.viewmodel.PaywallViewModel
import analytics2.EcommerceTracker
import paywall2.PaywallCheckoutRepository
import fi.pridarel.core.dealer2.data.CapiPaywallResponse
import app.dialogs.openAppStorePage
import app.dialogs.showMessageWithCallback
import app.dialogs.showMyAccountDialog
import paywall.PaywallActionListener
import paywall.PaywallDialogView
import paywall.PaywallFullView
import paywall.PaywallMessageView
import ruutu.player.AppSession
import fi.pridarel.ruutu2.RuutuApplication
import fi.pridarel.ruutu2.views.auth.NonTransparentAuthActivity
import fi.pridarel.ruutu2.views.player.PlayerActivity
import fi.pridarel.ruutu2.views.browsing.MainActivity
import fi.pridarel.ruutu2.views.series.SeriesPager
import fi.pridarel.browsing.componentapi.api.ContentType
import hu.akarnokd.rxjava.interop.RxJavaInterop
import io.noties.markwon.Markwon
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import app.guide.Series
import app.backend.StreamException as PlaybackError
import fi.pridarel.player2.fragments.PlayerEnvironmentProvider
import fragments.BaseFragment
import player.PlayerHandle
import app.analytics.Analytics as AnalyticsHelper

/**
 * Acts as the PaywallActions target for PaywallViewModel, which holds it through a WeakReference,
 * and as the PaywallActionListener for the full paywall view.
 */
class RuutuPlayerControlsFragment : BaseFragment(), PaywallActions, PaywallActionListener {

    /**
     * Assigned only in initViewModel; setupPaywall, the Stripe result path and onDestroyView all
     * read it, so initViewModel must run before any of them.
     */
    private lateinit var paywallWidgetViewModel: PaywallViewModel
    /**
     * Lazily created by createStripe and reset to null when the paywall hides or the view is
     * destroyed, so the next checkout builds a client from its own publishable key.
     */
    private var stripe: Stripe? = null
    /**
     * One tracker instance is shared by the paywall view model, every PaywallAdapter and the
     * Stripe result confirmation, so all of them work on the same state.
     */
    private val sharedState = EcommerceTracker()

    override fun initViewModel() {
        // The host activity must implement PlayerEnvironmentProvider; any other activity makes
        // this cast throw ClassCastException.
        val environmentProvider = lifecycleActivity as PlayerEnvironmentProvider

        val playerHandle = environmentProvider.getPlayerHandleHolder()
        val environment = environmentProvider.environment

        val viewModel = PlayerControlsWidget(playerHandle, environment.pridarelEnv, environment.opalApiRepository, environment.mccRepository)

        attachViewModel(viewModel)

        // Safe cast: when pridarelEnv is not an AppSession this is null, and the enabled flag
        // below falls back to true.
        val appSession = environment.pridarelEnv as? AppSession

        // The paywall counts as enabled unless an AppSession's ad state disallows in-app purchase.
        paywallWidgetViewModel = PaywallViewModel(
                WeakReference(this),
                PaywallCheckoutRepository(environment.dealerRepositoryV2, environment.componentApiRepository, environment.reAuthenticationProvider),
                environment.reAuthenticationProvider,
                sharedState,
                appSession?.adState?.allowInAppPurchase ?: true,
                true
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.requestFocus()

        setupPaywall(view)
    }

    private fun setupPaywall(view: View) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)

        recyclerView.layoutManager = object : LinearLayoutManager(recyclerView.context) {}
        recyclerView.itemAnimator = NoChangeItemAnimator()

        val inflater = LayoutInflater.from(context)

        // attachToRoot is false, so each view gets the RecyclerView's layout params but is not
        // added to it here; the views go to the view finders and adapter below.
        val paywallView = inflater.inflate(R.layout.paywall_view, recyclerView, false)
        val orderConfirmedView = inflater.inflate(R.layout.paywall_order_confirmed_view, recyclerView, false)
        val instructionsView = inflater.inflate(R.layout.paywall_instructions_view, recyclerView, false)

        // Passing this makes the fragment the listener for actions raised from the full paywall
        // view, such as onAction and showMyAccount.
        val paywallViewFinder = PaywallFullView(paywallView, this)
        val orderConfirmedViewFinder = PaywallDialogView(orderConfirmedView)
        val instructionsViewFinder = PaywallMessageView(instructionsView)

        // Markdown renderer with the tooltip-link plugin; it goes to every PaywallAdapter built
        // below.
        val markwon = Markwon.builder(requireContext())
                .usePlugin(TooltipLinkPlugin())
                .build()

        // Each emission is a (shouldDisplay, mediaId) pair. True shows progress, installs a new
        // adapter and loads the paywall for that id. False clears the paywall view model and drops
        // the Stripe client. Both cases then animate the widget.
        val disposable = observePaywallState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (shouldDisplay, mediaId) ->
                    if (shouldDisplay) {
                        showProgress()

                        // A new adapter is built on every true emission and replaces the previous
                        // one, so paywall rows from an earlier media id are not reused.
                        recyclerView.adapter = PaywallAdapter(paywallViewFinder,
                                orderConfirmedViewFinder,
                                instructionsViewFinder,
                                paywallWidgetViewModel,
                                markwon,
                                sharedState)

                        paywallWidgetViewModel.loadPaywall(mediaId, ContentType.VIDEO)
                    } else {
                        paywallWidgetViewModel.onCleared()
                        stripe = null
                    }

                    // Runs after either branch, so the widget fades in or out to match the flag.
                    updatePaywallVisibility(shouldDisplay)
                }, {
                    // Errors are only logged; in Rx an error ends the subscription, so no further
                    // paywall visibility changes arrive after one.
                    AppLogger.d(LogTagFactory.tagFor(this), "error: ", it)
                })

        addDisposable(disposable)
    }

    /**
     * Fades paywall_widget over 300 ms. On show, the view becomes VISIBLE at the start so the
     * fade-in can be seen. On hide, it becomes GONE only at the end so the fade-out plays. If the
     * fragment has no view, nothing happens.
     */
    fun updatePaywallVisibility(isVisible: Boolean) {
        val paywallView = view?.findViewById<FrameLayout>(R.id.paywall_widget)

        if (isVisible) {
            paywallView?.animate()
                    ?.setDuration(300)
                    ?.alpha(1f)
                    ?.withStartAction {
                        showPaywallWidget(paywallView)
                    }
        } else {
            paywallView?.animate()
                    ?.setDuration(300)
                    ?.alpha(0f)
                    ?.withEndAction {
                        hidePaywallWidget(paywallView)
                    }
        }
    }

    private fun showPaywallWidget(layout: FrameLayout?) {
        layout?.visibility = View.VISIBLE
    }

    private fun hidePaywallWidget(layout: FrameLayout?) {
        layout?.visibility = View.GONE
    }

    override fun onReload() {
        // The holder's current value must be a PlayerHandle; anything else throws on the cast.
        val playerHandle = (viewModel.playerHolder().currentValue as PlayerHandle)
        playerHandle.reload()
    }

    /**
     * requireView throws when called after the view is destroyed, so this must run while the view
     * exists.
     */
    override fun hideLoading() {
        val view = requireView().findViewById<FrameLayout>(R.id.progress_bar_container)
        view
                .visibility = View.GONE
    }

    override fun showLoading() = showProgress()

    /**
     * Starting the paywall flow hides the progress overlay that setupPaywall showed.
     */
    override fun onStart2() = hideLoading()

    fun showProgress() {
        val view = requireView().findViewById<FrameLayout>(R.id.progress_bar_container)
        view
                .visibility = View.VISIBLE
    }

    /**
     * Rebinds only the first row of the paywall list; does nothing when no adapter is set.
     */
    override fun onRefresh() {
        val adapter = requireView()
                .findViewById<RecyclerView>(R.id.recycler_view).adapter

        adapter?.notifyItemChanged(0)
    }

    fun openUpdate() {
        openAppStorePage(requireActivity())
    }

    /** The paywall's notification button: log in (an account may already hold the rights). */
    override fun onAction() = openLogin()

    override fun showMyAccount() = showMyAccountDialog(requireContext())

    /**
     * Launches authentication with this fragment as caller, so its result arrives in
     * onActivityResult.
     */
    fun openLogin() {
        NonTransparentAuthActivity.launch(this)
    }

    /**
     * Dismissing and cancelling both end in the activity's back handling, so they close the screen
     * in the same way.
     */
    override fun dismiss() {
        onCancel()
    }

    override fun onCancel() {
        requireActivity().onBackPressed()
    }

    /**
     * When the fragment is detached, context is null, no dialog appears and target never runs.
     */
    override fun onConfirm(message: String, target: () -> Unit) {
        context?.let {
            showMessageWithCallback(it, message, target)
        }
    }

    /**
     * The when is an expression over the enum, so it must cover every InstructionType; a new
     * constant fails to compile here until it is mapped to a string.
     */
    override fun getInstructionText(instructionType: InstructionType): String {
        return when (instructionType) {
            InstructionType.DEFAULT -> getString(R.string.ruutu_order_instructions)
            InstructionType.MANAGE_ORDER -> getString(R.string.ruutu_manage_order_instructions)
            InstructionType.CARD_INVALID -> getString(R.string.ruutu_stripe_card_setup_or_sca_error)
            InstructionType.LIMIT_EXCEEDED -> getString(R.string.watch_hour_limit_exceeded_20)
        }
    }

    /**
     * If the list holds no PaywallAdapter, the safe cast gives null and the state is dropped.
     */
    override fun showState(item: PaywallEvent) {

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = recyclerView.adapter as? PaywallAdapter

        adapter?.setState(item)
    }

    /**
     * The message is resolved from the resource id only while attached; otherwise nothing is shown
     * and target is not run.
     */
    override fun onRetry(messageResId: Int, target: () -> Unit) {
        context?.let {
            val message = requireContext().getString(messageResId)
            showMessageWithCallback(it, message, target)
        }
    }

    /**
     * publishableKey must be non-null or the !! throws. If a Stripe client is already cached, it
     * is reused and this key is ignored.
     */
    override fun showCheckout(localCheckoutData: LocalCheckoutData) {
        val localStripe = createStripe(localCheckoutData.publishableKey!!, requireActivity())
        StripePaymentHelper.confirmPaymentIntent(this, localCheckoutData, localStripe)
    }

    /**
     * Request code 10 reloads the player. Any other code is treated as a possible Stripe result,
     * handled only when the fragment arguments still hold checkout data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10) {
            val handle = getViewModel().playerHolder().currentValue as PlayerHandle
            handle.reload()
        } else {
            val localCheckoutData = arguments?.getParcelable<LocalCheckoutData>("PridarelLocalCheckoutDataExtra")

            if (localCheckoutData != null) {
                // Removing the extra before confirming means a later activity result finds no
                // checkout data, so one checkout is confirmed once.
                arguments?.remove("PridarelLocalCheckoutDataExtra")

                // Clears PlayerActivity's saved state; the safe cast makes this a no-op under any
                // other activity.
                notifyPlayerActivity()

                // Uses the same cached client as showCheckout when one exists, so confirmation
                // runs with the client that started the payment.
                val localStripe = createStripe(localCheckoutData.publishableKey!!, requireContext())
                val localSharedState = sharedState
                val theme = requireActivity().theme
                StripePaymentHelper.confirmStripeResult(requestCode, data, localCheckoutData, paywallWidgetViewModel, this, localStripe, localSharedState, theme)
            }
        }
    }

    /**
     * Returns the cached client, creating it only when none exists; the key passed in matters only
     * on that first creation.
     */
    private fun createStripe(stripeKey: String, context: Context): Stripe {
        if (stripe == null) {
            stripe = Stripe(context, stripeKey)
        }
        return stripe!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_ruutucontrols, container, false)
    }

    /**
     * Empty override: this fragment releases nothing on unbind.
     */
    override fun onUnbindView(view: View) {
    }

    /**
     * Paywall state, Stripe and the adapter are released before super, while view is still
     * non-null, so the adapter lookup can reach the RecyclerView.
     */
    override fun onDestroyView() {
        paywallWidgetViewModel.onCleared()

        stripe = null

        view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter = null

        super.onDestroyView()
    }

    /**
     * Wires the view-dependent observers after the base binding; setupSeekButtons,
     * observeRecommendations and hideFullscreenButton all need the bound view.
     */
    override fun onBindView(view: View) {
        super.onBindView(view)
        observeErrorMessages()
        observeActionBar()
        setupSystemUiVisibility()
        setupSeekButtons(view)
        observeToasts()
        observeRecommendations(view)
        hideFullscreenButton()
    }

    /**
     * Shows recommendations only when the flag is set and there are at least four series. For
     * example, three items take the else branch, which hides the widget, shows the controls and
     * clears both callbacks so earlier lambdas cannot fire.
     */
    private fun showRecommendations(recommendable: Boolean, items: List<Series>, view: View) {
        val widget = view.findViewById<SeriesRecommendationsWidget>(R.id.recommendations_widget)

        if (widget != null) {
            if (recommendable && items.size >= 4) {
                trackRecommendationsShown()
                widget.bindRecommendations(items)
                viewModel.setControlsVisible(false)
                // Closing the recommendations finishes the player activity.
                widget.onCloseRecommendations = {
                    lifecycleActivity?.finish()
                }

                // Selecting a series opens MainActivity with that series id, then finishes the
                // player.
                widget.onRecommendationSelected = { series ->
                    val context = requireContext()
                    MainActivity.startWithSeries(context, series.id.toString())
                    lifecycleActivity?.finish()
                }

                widget.showWithTransition(requireView())
            } else {
                widget.visibility = View.GONE
                viewModel.setControlsVisible(true)
                widget.onCloseRecommendations = null
                widget.onRecommendationSelected = null
            }
        }
    }

    /**
     * Empty or whitespace-only messages are ignored, so a blank notification raises no toast.
     */
    private fun showToast(message: String) {
        if (!message.isBlank()) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Follows the widget's controls-visible flag and animates the activity's action bar container
     * to match; the bar is looked up on each emission and skipped when absent.
     */
    private fun observeActionBar() {
        val disposable = getViewModel()
                .controlsVisible
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ visible ->
                    val activity = lifecycleActivity
                    activity?.let {
                        val tv = it.findViewById<View>(R.id.my_action_bar_container)
                        tv?.let {
                            animateVisibility(visible, it, -1.0f, 1.0f)
                        }
                    }
                })

        addDisposable(disposable)
    }


    /**
     * combineLatest emits only after both errorsToDisplay and errorVisibleSubject have emitted
     * once, then on every change of either one. Each error is first mapped to a (title, body)
     * pair.
     */
    private fun observeErrorMessages() {
        val disposable = Observables.combineLatest(
                getViewModel()
                        .errorsToDisplay
                        .map { errorToMessage(it) },
                getViewModel().errorVisibleSubject.asObservable()
        ) { message, visible ->
            ErrorStatus(errorTitle = message.first, errorBody = message.second, errorVisible = visible)
        }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ errorStatus ->
                    showErrorIndicator(errorStatus)
                }, {
                    ErrorLog.report("Error while displaying error message", it)
                })

        addDisposable(disposable)
    }

    /**
     * Any system-bar visibility change pushes hideTrigger. If the navigation bar came back,
     * meaning the hide-navigation flag is clear, the controls are made visible.
     */
    private fun setupSystemUiVisibility() {
        val decorView = lifecycleActivity?.window?.decorView

        decorView?.setOnSystemUiVisibilityChangeListener { visibility ->
            getViewModel().hideTrigger.onNext("")

            if ((visibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                getViewModel().setControlsVisible(true)
            }
        }

        // Each autoHide emission hides the navigation bar in immersive mode, which in turn fires
        // the listener above.
        val disposable2 = getViewModel().autoHide
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ _ ->
                    decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE
                }, {
                    ErrorLog.report("Error while hiding navigationbar", it)
                })

        addDisposable(disposable2)
    }

    /**
     * Each notification from the widget becomes a long toast on the main thread, after the blank
     * check in showToast.
     */
    private fun observeToasts() {
        addDisposable(getViewModel().notifications
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ toastMessage ->
                    showToast(toastMessage)
                }))
    }

    /**
     * For each (show, playable) pair, a seriesIdAsInt of -1 yields (false, empty list), which
     * hides the widget. Otherwise the series pager's result is paired with the show flag.
     * switchMap drops an unfinished fetch when a new pair arrives, and distinctUntilChanged skips
     * pairs equal to the last one.
     */
    private fun observeRecommendations(view: View) {
        addDisposable(viewModel.recommendationsNeeded()
                .subscribeOn(Schedulers.io())
                .concatMap { (showRecommendations, mediaXml) ->
                    Observable.just(Pair(showRecommendations, mediaXml))
                }
                .switchMap { (showRecommendations, playable) ->
                    if (playable.seriesIdAsInt == -1) {
                        Observable.just(Pair(false, emptyList<Series>()))
                    } else {
                        // SeriesPager returns an RxJava 1 stream; RxJavaInterop converts it to
                        // RxJava 2 so it fits this chain.
                        RxJavaInterop.toV2Observable(SeriesPager.create(playable.seriesIdAsInt, 20).toObservable().map { pair ->
                            Pair(showRecommendations, pair.first)
                        })
                    }
                }
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (shouldShow, recommendations) ->
                    showRecommendations(shouldShow, recommendations, view)
                }, {
                    ErrorLog.report("failed to fetch recommendations", it)
                })
        )
    }

    /**
     * The offset is 15 seconds, so forward seeks by 15000 ms and backward by -15000 ms. Each press
     * also pushes hideTrigger. Both buttons are animated from the controls-visible flag.
     */
    private fun setupSeekButtons(view: View) {
        val seekBackForwardOffset = 15L
        val backward = view.findViewById<ImageView>(R.id.fifteen_sec_back)
        val forward = view.findViewById<ImageView>(R.id.fifteen_sec_forward)

        getViewModel()
                .controlsVisible
                .subscribeOn(Schedulers.newThread())
                .showAnimated(forward, 0f)

        getViewModel()
                .controlsVisible
                .subscribeOn(Schedulers.newThread())
                .showAnimated(backward, 0f)

        forward.setOnClickListener {
            getViewModel().seekBy(TimeUnit.SECONDS.toMillis(seekBackForwardOffset))
            getViewModel().hideTrigger.onNext(Unit)
        }

        backward.setOnClickListener {
            getViewModel().seekBy(-TimeUnit.SECONDS.toMillis(seekBackForwardOffset))
            getViewModel().hideTrigger.onNext(Unit)
        }
    }


    /**
     * Both parts fall back to an empty string when the fragment is detached, so an error always
     * yields a pair.
     */
    private fun errorToMessage(error: PlaybackError): Pair<String, String> = Pair(
            errorTitle(error),
            errorBody(error)
    )

    private fun errorBody(it: PlaybackError): String {
        return context?.let { context ->
            it.getUserMessage(context)
        } ?: ""
    }

    private fun errorTitle(it: PlaybackError): String {
        return context?.let { context ->
            it.getTitle(context)
        } ?: ""
    }

    /**
     * Pairs the widget's paywall flag with the latest media nid. When the paywall view model
     * reports itself disabled, every state becomes (false, ""); for example, (true, "m1") turns
     * into (false, ""), so the paywall stays hidden.
     */
    private fun observePaywallState(): Observable<PaywallState> {
        val paywallSource = (viewModel as PlayerControlsWidget).getPaywallVisible()

        val mediaIdSource = viewModel
                .getVideoMetadata()
                .map { it.nid }

        return Observables.combineLatest(paywallSource, mediaIdSource)
                .map { (shouldDisplay, mediaId) -> PaywallState(shouldDisplay, mediaId) }
                .map { state ->
                    if (!paywallWidgetViewModel.isPaywallEnabled()) {
                        PaywallState(false, "")
                    } else {
                        state
                    }
                }
    }

    /**
     * The view model must be a PlayerControlsWidget, which initViewModel attaches; otherwise the
     * cast throws.
     */
    private fun getViewModel(): PlayerControlsWidget {
        return viewModel as PlayerControlsWidget
    }

    /**
     * Hides the fullscreen toggle on each bind; the ToggleButton must exist in the layout or
     * findViewById returns null and this throws.
     */
    private fun hideFullscreenButton() {
        val view = requireView()
        view
                .findViewById<ToggleButton>(R.id.fullscreen)
                .visibility = View.GONE
    }

    private fun notifyPlayerActivity() {
        val playerActivity = lifecycleActivity as? PlayerActivity
        playerActivity?.clearSavedState()
    }

    /**
     * Reads the current player's media configuration and logs one analytics event with its title;
     * take(1) ends the stream after the first title.
     */
    private fun trackRecommendationsShown() {
        keepDisposable(viewModel.playerHolder().asObservable().switchMap {
            it.observeMediaConfiguration()
        }
                .map<String> {
                    it.title
                }
                .take(1)
                .subscribe { it ->
                    AnalyticsHelper.logEvent(
                            category = "player-recommendations",
                            action = "show recommendations",
                            label = it
                    )
                })
    }

    /**
     * Also pushes hideTrigger on every status, including ones that hide the indicator.
     */
    private fun showErrorIndicator(status: ErrorStatus) {
        val errorView = requireView().findViewById<LinearLayout>(R.id.player_error_indicator)
        val titleView = requireView().findViewById<TextView>(R.id.player_error_indicator_title)
        val bodyView = requireView().findViewById<TextView>(R.id.player_error_indicator_body)

        errorView.visibility = if (status.errorVisible) View.VISIBLE else View.GONE
        titleView.text = status.errorTitle
        bodyView.text = status.errorBody

        getViewModel().hideTrigger.onNext(Unit)
    }

    companion object {
        /**
         * Sets an empty Bundle so that arguments is non-null, letting onActivityResult look up and
         * remove the checkout extra on a real Bundle.
         */
        fun newInstance(): RuutuPlayerControlsFragment {
            val args = Bundle().apply {}
            return RuutuPlayerControlsFragment().apply {
                arguments = args
            }
        }
    }
}
