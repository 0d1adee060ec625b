package fi.pridarel.ruutu2.views.player.controls

import aa.UpdateNavigator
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
import f9.PaywallAdapter
import fi.pridarel.paywall2.PaywallCheckoutHelper
import fi.pridarel.paywall2.PaywallHandlerPlugin
import fi.pridarel.paywall2.viewmodel.InstructionType
import fi.pridarel.paywall2.viewmodel.LocalCheckoutData
import fi.pridarel.paywall2.viewmodel.PaywallEvent
import fi.pridarel.paywall2.viewmodel.PaywallView
import fi.pridarel.paywall2.viewmodel.PaywallWidgetViewModel
import fi.pridarel.ruutu2.RuutuApplication
import fi.pridarel.ruutu2.views.auth.NonTransparentAuthActivity
import fi.pridarel.ruutu2.views.player.PlayerActivity
import fi.pridarel.ruutu2.views.series.SeriesActivity
import fi.pridarel.ruutu2.views.series.SeriesPager
import h7.ContentType
import hb.InstructionsViewFinder
import hb.OrderConfirmedViewFinder
import hb.PaywallViewFinder
import hu.akarnokd.rxjava.interop.RxJavaInterop
import io.noties.markwon.Markwon
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import k7.Series
import ca.MediaRepository
import d8.PlaybackError
import da.PlayerPolicy
import e9.NetworkAdapter
import n9.PlayerEnvironmentProvider
import o9.BaseFragment
import v9.PlayerHandle
import app.analytics.Analytics as AnalyticsHelper
import z9.SharedState

/**
 * Player controls screen. It also hosts the paywall widget, the 15-second seek buttons, the series
 * recommendations and the playback error indicator.
 */
class RuutuPlayerControlsFragment : BaseFragment(), PaywallView {

    private lateinit var paywallWidgetViewModel: PaywallWidgetViewModel
    private var stripe: Stripe? = null
    private val sharedState = SharedState()

    /**
     * The hosting activity must implement PlayerEnvironmentProvider, or the cast throws
     * ClassCastException.
     */
    override fun initViewModel() {
        val environmentProvider = lifecycleActivity as PlayerEnvironmentProvider

        val playerHandle = environmentProvider.getPlayerHandleHolder()
        val environment = environmentProvider.environment

        val application = RuutuApplication.Companion

        val viewModel = PlayerControlsViewModel(playerHandle, environment, application.getInstance().getApiProvider())

        attachViewModel(viewModel)

        val playerPolicy = application.getInstance().getPlayerEnvironment() as? PlayerPolicy

        // The paywall counts as enabled when the player environment is not a PlayerPolicy or has
        // no paywall policy.
        paywallWidgetViewModel = PaywallWidgetViewModel(
                WeakReference(this),
                NetworkAdapter(application.getInstance().getNetworkClient()),
                application.getInstance().getSettingsStore(),
                sharedState,
                playerPolicy?.getPaywallPolicy()?.isEnabled() ?: true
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
        recyclerView.itemAnimator = PaywallItemAnimator()

        val inflater = LayoutInflater.from(context)

        val paywallView = inflater.inflate(R.layout.paywall_view, recyclerView, false)
        val orderConfirmedView = inflater.inflate(R.layout.paywall_order_confirmed_view, recyclerView, false)
        val instructionsView = inflater.inflate(R.layout.paywall_instructions_view, recyclerView, false)

        val paywallViewFinder = PaywallViewFinder(paywallView)
        val orderConfirmedViewFinder = OrderConfirmedViewFinder(orderConfirmedView)
        val instructionsViewFinder = InstructionsViewFinder(instructionsView)

        val markwon = Markwon.builder(requireContext())
                .usePlugin(PaywallHandlerPlugin())
                .build()

        // Each true emission builds a new adapter and loads the product for that media id. A false
        // emission clears the paywall view model and drops the cached Stripe instance, so the next
        // checkout creates a fresh one.
        val disposable = observePaywallState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (shouldDisplay, mediaId) ->
                    if (shouldDisplay) {
                        showProgress()

                        recyclerView.adapter = PaywallAdapter(paywallViewFinder,
                                orderConfirmedViewFinder,
                                instructionsViewFinder,
                                paywallWidgetViewModel,
                                markwon,
                                sharedState)

                        paywallWidgetViewModel.loadProduct(mediaId, ContentType.VIDEO)
                    } else {
                        paywallWidgetViewModel.clear()
                        stripe = null
                    }

                    // Runs after the adapter is set or the state is cleared, so the fade-in
                    // already shows current content.
                    updatePaywallVisibility(shouldDisplay)
                }, {
                    AppLogger.d(LogTagFactory.tagFor(this), "error: ", it)
                })

        addDisposable(disposable)
    }

    fun updatePaywallVisibility(isVisible: Boolean) {
        val paywallView = view?.findViewById<FrameLayout>(R.id.paywall_widget)

        if (isVisible) {
            // The widget becomes VISIBLE at the start of the fade-in so the fade can be seen. On
            // fade-out it turns GONE only at the end, after alpha reaches 0 over 300 ms.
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

    override fun reloadPlayer() {
        val playerHandle = (viewModel.getPlayerHandle().requireCurrent() as PlayerHandle)
        playerHandle.reload()
    }

    override fun hideProgress() {
        val view = requireView().findViewById<FrameLayout>(R.id.progress_bar_container)
        view
                .visibility = View.GONE
    }

    override fun showProgress() {
        val view = requireView().findViewById<FrameLayout>(R.id.progress_bar_container)
        view
                .visibility = View.VISIBLE
    }

    override fun refreshPaywall() {
        val adapter = requireView()
                .findViewById<RecyclerView>(R.id.recycler_view).adapter

        // Only the first adapter position is refreshed.
        adapter?.notifyItemChanged(0)
    }

    override fun openUpdate() {
        UpdateNavigator.openUpdatePage(requireContext())
    }

    override fun openLogin() {
        NonTransparentAuthActivity.launch(this)
    }

    override fun onPaywallClosed() {
        closePlayer()
    }

    override fun closePlayer() {
        requireActivity().onBackPressed()
    }

    override fun showMessage(message: String, target: (() -> Unit)?) {
        context?.let {
            UpdateNavigator.showDialog(it, message, target)
        }
    }

    override fun getInstructions(instructionType: InstructionType): String {
        return when (instructionType) {
            InstructionType.DEFAULT -> getString(R.string.ruutu_order_instructions)
            InstructionType.MANAGE_ORDER -> getString(R.string.ruutu_manage_order_instructions)
            InstructionType.CARD_INVALID -> getString(R.string.ruutu_stripe_card_setup_or_sca_error)
        }
    }

    override fun onPaywallEvent(item: PaywallEvent) {
        // The shared state is updated before the event reaches the adapter. The adapter holds the
        // same sharedState, so it reads the new selection when it handles the event.
        when (item) {
            is PaywallEvent.Selected -> sharedState.select(item.selection)
            is PaywallEvent.Dismissed -> sharedState.clearSelection()
        }

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = recyclerView.adapter as? PaywallAdapter

        adapter?.handleEvent(item)
    }

    override fun showMessageRes(messageResId: Int, target: (() -> Unit)?) {
        context?.let {
            val message = requireContext().getString(messageResId)
            UpdateNavigator.showDialog(it, message, target)
        }
    }

    override fun onCheckoutRequested(localCheckoutData: LocalCheckoutData) {
        // publishableKey must be non-null here, or the !! throws.
        val localStripe = createStripe(localCheckoutData.publishableKey!!, requireActivity())
        PaywallCheckoutHelper.startCheckout(this, localCheckoutData, localStripe)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 10 only reloads the player. Any other result counts as a checkout return
        // only while the arguments still hold the checkout extra.
        if (requestCode == 10) {
            val handle = getViewModel().getPlayerHandle().current() as PlayerHandle
            handle.reload()
        } else {
            val localCheckoutData = arguments?.getParcelable<LocalCheckoutData>("PridarelLocalCheckoutDataExtra")

            if (localCheckoutData != null) {
                // The extra is removed before handling, so a later result is not processed as the
                // same checkout again.
                arguments?.remove("PridarelLocalCheckoutDataExtra")

                notifyPlayerActivity()

                val localStripe = createStripe(localCheckoutData.publishableKey!!, requireContext())
                val localSharedState = sharedState
                val theme = requireActivity().theme
                PaywallCheckoutHelper.handleActivityResult(requestCode, data, localCheckoutData, paywallWidgetViewModel, this, localStripe, localSharedState, theme)
            }
        }
    }

    /**
     * Returns the cached instance when one exists. The key passed in is used only when nothing is
     * cached. The cache is reset when the paywall hides and when the view is destroyed.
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

    override fun onUnbindView(view: View) {
    }

    /**
     * Clearing the adapter makes the RecyclerView drop the PaywallAdapter and the view finders it
     * holds, which belong to this view.
     */
    override fun onDestroyView() {
        paywallWidgetViewModel.clear()

        stripe = null

        view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter = null

        super.onDestroyView()
    }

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

    private fun showRecommendations(recommendable: Boolean, items: List<Series>, view: View) {
        val widget = view.findViewById<SeriesRecommendationsWidget>(R.id.recommendations_widget)

        if (widget != null) {
            // Recommendations appear only with at least 4 items. Otherwise the widget is hidden,
            // the player controls are restored and both callbacks are removed.
            if (recommendable && items.size >= 4) {
                trackRecommendationsShown()
                widget.setRecommendations(items)
                viewModel.setControlsVisible(false)
                // Closing the recommendations or picking a series both finish the player activity.
                // Picking a series first opens that series.
                widget.setOnCloseRecommendations {
                    lifecycleActivity?.finish()
                }

                widget.setOnRecommendationSelected { series ->
                    val context = requireContext()
                    SeriesActivity.startWithSeries(context, series)
                    lifecycleActivity?.finish()
                }

                widget.show(this.view)
            } else {
                widget.visibility = View.GONE
                viewModel.setControlsVisible(true)
                widget.setOnCloseRecommendations(null)
                widget.setOnRecommendationSelected(null)
            }
        }
    }

    private fun showToast(message: String) {
        // Blank messages produce no toast.
        if (!message.isBlank()) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }
    }

    private fun observeActionBar() {
        val disposable = getViewModel()
                .getActionBarVisible()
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


    private fun observeErrorMessages() {
        val disposable = Observables.combineLatest(
                getViewModel()
                        .getDisplayError()
                        .map { errorToMessage(it) },
                getViewModel().getErrorVisible().asObservable()
        ) { message, visible ->
            ErrorStatus(title = message.first, body = message.second, isVisible = visible)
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

    private fun setupSystemUiVisibility() {
        val decorView = lifecycleActivity?.window?.decorView

        // Every system UI change pushes an empty string as a signal. When the navigation bar comes
        // back (HIDE_NAVIGATION flag cleared), the controls are shown again.
        decorView?.setOnSystemUiVisibilityChangeListener { visibility ->
            getViewModel().getSystemUiChanges().onNext("")

            if ((visibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                getViewModel().setControlsVisible(true)
            }
        }

        val disposable2 = getViewModel().getHideNavigation()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ _ ->
                    decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE
                }, {
                    ErrorLog.report("Error while hiding navigationbar", it)
                })

        addDisposable(disposable2)
    }

    private fun observeToasts() {
        addDisposable(getViewModel().getToastMessages()
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ toastMessage ->
                    showToast(toastMessage)
                }))
    }

    private fun observeRecommendations(view: View) {
        // concatMap resolves the playables in emission order. switchMap drops the series pager of
        // the previous media when a new one arrives. distinctUntilChanged skips re-rendering an
        // identical (flag, list) pair.
        addDisposable(viewModel.getShowRecommendations()
                .subscribeOn(Schedulers.io())
                .concatMap { (showRecommendations, mediaXml) ->
                    MediaRepository.getPlayable(mediaXml)
                            .map { playable ->
                                Pair(showRecommendations, playable)
                            }
                }
                .switchMap { (showRecommendations, playable) ->
                    if (playable.seriesId == -1) {
                        Observable.just(Pair(false, emptyList<Series>()))
                    } else {
                        RxJavaInterop.toV2Observable(SeriesPager.create(playable.seriesId, 20).toObservable().map { pair ->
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

    private fun setupSeekButtons(view: View) {
        // 15 s becomes 15000 ms. Forward seeks +15000 and backward seeks -15000.
        val seekBackForwardOffset = 15L
        val backward = view.findViewById<ImageView>(R.id.fifteen_sec_back)
        val forward = view.findViewById<ImageView>(R.id.fifteen_sec_forward)

        // Both buttons subscribe separately to the same source, so they fade in and out together.
        getViewModel()
                .getShowRelativeSeek()
                .subscribeOn(Schedulers.newThread())
                .showAnimated(forward, 0f)

        getViewModel()
                .getShowRelativeSeek()
                .subscribeOn(Schedulers.newThread())
                .showAnimated(backward, 0f)

        // Each seek also restarts the auto-hide timer, so the controls stay up while the user
        // keeps seeking.
        forward.setOnClickListener {
            getViewModel().seekBy(TimeUnit.SECONDS.toMillis(seekBackForwardOffset))
            getViewModel().resetHideTimer()
        }

        backward.setOnClickListener {
            getViewModel().seekBy(-TimeUnit.SECONDS.toMillis(seekBackForwardOffset))
            getViewModel().resetHideTimer()
        }
    }


    /**
     * Title and body fall back to empty strings while the fragment is detached, because no Context
     * is available then.
     */
    private fun errorToMessage(error: PlaybackError): Pair<String, String> = Pair(
            errorTitle(error),
            errorBody(error)
    )

    private fun errorBody(it: PlaybackError): String {
        return context?.let { context ->
            it.getMessage(context)
        } ?: ""
    }

    private fun errorTitle(it: PlaybackError): String {
        return context?.let { context ->
            it.getTitle(context)
        } ?: ""
    }

    private fun observePaywallState(): Observable<PaywallState> {
        val paywallSource = (viewModel as PlayerControlsViewModel).getPaywallVisible()

        val mediaIdSource = viewModel
                .getVideoMetadata()
                .map { it.mediaId.toString() }

        // combineLatest emits nothing until both the visibility flag and the metadata have emitted
        // at least once. After that, a change in either one re-emits the pair.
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

    private fun getViewModel(): PlayerControlsViewModel {
        return viewModel as PlayerControlsViewModel
    }

    private fun hideFullscreenButton() {
        val view = requireView()
        view
                .findViewById<ToggleButton>(R.id.fullscreen)
                .visibility = View.GONE
    }

    private fun notifyPlayerActivity() {
        val playerActivity = lifecycleActivity as? PlayerActivity
        playerActivity?.onCheckoutReturned()
    }

    private fun trackRecommendationsShown() {
        // take(1) sends a single analytics event for each time recommendations are shown, labelled
        // with the first metadata title.
        keepDisposable(viewModel.getPlayerHandle().observe().switchMap {
            it.observeMetadata()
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

    private fun showErrorIndicator(status: ErrorStatus) {
        val errorView = requireView().findViewById<LinearLayout>(R.id.player_error_indicator)
        val titleView = requireView().findViewById<TextView>(R.id.player_error_indicator_title)
        val bodyView = requireView().findViewById<TextView>(R.id.player_error_indicator_body)

        errorView.visibility = if (status.isVisible) View.VISIBLE else View.GONE
        titleView.text = status.title
        bodyView.text = status.body

        // Showing or updating the error indicator also restarts the controls' auto-hide timer.
        getViewModel().resetHideTimer()
    }

    companion object {
        fun newInstance(): RuutuPlayerControlsFragment {
            // Starts the fragment with an empty, non-null argument bundle. The checkout extra is
            // later read from and removed from this same bundle.
            val args = Bundle().apply {}
            return RuutuPlayerControlsFragment().apply {
                arguments = args
            }
        }
    }
}
