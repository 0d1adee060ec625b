/*
 * Runs the player's on-screen controls. It builds a PlayerControlsWidget from the hosting
 * activity's items and ads plus the app settings and session, then links that widget's reactive
 * streams to views. bindAllViews is the entry point: after the base class binds its views, it
 * subscribes error indicators, action-bar animation, immersive system UI, seek buttons,
 * notification toasts and series recommendations. Most streams work on background schedulers and
 * switch to the main thread before touching views, and most are bound until the view is destroyed.
 * When enough recommendations arrive they replace the controls, and any choice there finishes the
 * activity.
 */
package fi.pridarel.ruutu2.views.player.controls

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import androidx.recyclerview.widget.RecyclerView
import app.analytics.Analytics
import app.analytics.AnalyticsEvent
import app.analytics.ParamKey
import api.SeriesApi
import app.backend.StreamException
import browsing.observePlayable
import com.thirdpresence.ruutu.R
import controls.BaseControlsFragment
import fi.pridarel.player2.fragments.PlayerEnvironmentProvider
import fi.pridarel.ruutu2.RuutuApplication
import fi.pridarel.ruutu2.views.browsing.MainActivity
import app.guide.Series
import hu.akarnokd.rxjava.interop.RxJavaInterop
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import app.functional.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import logging.Log2
import player.PlayerStateStore

class PlayerControlsFragment : BaseControlsFragment() {

    override fun bindTitleLabel(view: View) {
        // Intentionally left empty: no title label is bound by these controls.
    }

    override fun initViewModel() {
        // The hosting activity must implement PlayerEnvironmentProvider; with any other activity,
        // or with none, this cast throws.
        val source = activity as PlayerEnvironmentProvider
        controlsViewModel = PlayerControlsWidget(
            source.getItems(),
            source.getAds(),
            RuutuApplication.env.getSettings(),
            RuutuApplication.env.getSession()
        )
    }

    override fun bindAllViews(view: View) {
        super.bindAllViews(view)
        observeErrors()
        observeActionBar()
        setupImmersiveMode()
        setupSeekButtons(view)
        observeTitle()
        observeRecommendations(view)
        hideFullscreenButton()
    }

    private fun observeActionBar() {
        bindUntilDestroyView(
            getViewModel().controlsVisible()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { bool: Boolean ->
                    val v = activity?.findViewById<View>(R.id.my_action_bar_container)
                    if (v != null) {
                        animateViewVisibility(bool, v, -1.0f, 1.0f)
                    }
                })
        )
    }

    private fun observeTitle() {
        bindUntilDestroyView(
            getViewModel().getNotifications()
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { notificationText: String -> showToast(notificationText) })
        )
    }

    private fun observeRecommendations(view: View) {
        bindUntilDestroyView(
            controlsViewModel.recommendationsNeeded()
                .subscribeOn(Schedulers.io())
                .flatMap { (canShow, mediaConfiguration) ->
                    observePlayable(mediaConfiguration).map { playable -> Pair(canShow, playable) }
                }
                .switchMap { (canShow, programme) ->
                    if (programme.seriesId == -1L) {
                        // A seriesId of -1 yields false with an empty list, which makes
                        // showRecommendationsWidget hide the widget and bring the controls back.
                        Observable.just(Pair(false, emptyList<Series>()))
                    } else {
                        // At most 20 series are requested; only the first element of the response
                        // pair, the list, is passed on with the original canShow flag.
                        RxJavaInterop.toV2Observable(
                            SeriesApi.recommendations(programme.seriesId, 20)
                                .toObservable()
                                .map { pair -> Pair(canShow, pair.first) }
                        )
                    }
                }
                .share()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer { (canShow, recommendations) ->
                        showRecommendationsWidget(
                            canShow,
                            recommendations,
                            view
                        )
                    },
                    Consumer { error -> Log2.instance.error(error, "failed to fetch recommendations") }
                )
        )
    }

    private fun setupImmersiveMode() {
        val decorView = activity?.window?.decorView
        // Any system UI visibility change fires hideTrigger. When the navigation bar shows again
        // (the HIDE_NAVIGATION bit is cleared), the controls are made visible as well.
        decorView?.setOnSystemUiVisibilityChangeListener(View.OnSystemUiVisibilityChangeListener { visibility: Int ->
            getViewModel().hideTrigger.onNext("")
            if ((visibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                getViewModel().setControlsVisible(true)
            }
        })
        bindUntilDestroyView(
            getViewModel().autoHide
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // Each autoHide emission hides the navigation bar again. Without the sticky
                    // flag, a user swipe clears it and the listener above runs.
                    decorView?.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE
                    )
                }, Consumer { error -> Log2.instance.error(error, "Error while hiding navigationbar") })
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ruutucontrols, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.requestFocus()
    }

    private fun setupSeekButtons(rootView: View) {
        val fifteenSecBack = rootView.findViewById<ImageView>(R.id.fifteen_sec_back)
        val fifteenSecForward = rootView.findViewById<ImageView>(R.id.fifteen_sec_forward)
        // Each button gets its own subscription to getShowSeekButtons, so the stream is subscribed
        // twice.
        val inputControlsVisible = getViewModel().getShowSeekButtons().subscribeOn(Schedulers.newThread())
        bindControlsVisibility(inputControlsVisible, fifteenSecForward, 0.0f)
        val inputControlsVisible2 = getViewModel().getShowSeekButtons().subscribeOn(Schedulers.newThread())
        bindControlsVisibility(inputControlsVisible2, fifteenSecBack, 0.0f)
        fifteenSecForward.setOnClickListener {
            // seekTo receives +15000 ms here and -15000 ms for the back button. showControlsNow
            // runs after each tap.
            getViewModel().seekTo(TimeUnit.SECONDS.toMillis(15))
            getViewModel().showControlsNow()
        }
        fifteenSecBack.setOnClickListener {
            getViewModel().seekTo(-TimeUnit.SECONDS.toMillis(15))
            getViewModel().showControlsNow()
        }
    }

    private fun observeErrors() {
        // combineLatest emits only after both sources have emitted once. After that, a change on
        // either side re-emits with the other's latest value, so a visibility flip to false keeps
        // the old title and body but hides the indicator.
        bindUntilDestroyView(Observable.combineLatest<Pair<String, String>, Boolean, ErrorStatus>(
            getViewModel().getErrorsToDisplay().map { error -> buildErrorPair(error) },
            getViewModel().getErrorVisibleSubject().observe(),
            ErrorStatusCombiner()
        )
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer { errorEvent -> showErrorIndicator(errorEvent) },
                Consumer { error -> Log2.instance.error(error, "Error while displaying error message") }
            ))
    }

    private fun showErrorIndicator(errorEvent: ErrorStatus) {
        // requireView throws if this runs while the fragment has no view.
        val indicator = requireView().findViewById<LinearLayout>(R.id.player_error_indicator)
        val title = requireView().findViewById<TextView>(R.id.player_error_indicator_title)
        val body = requireView().findViewById<TextView>(R.id.player_error_indicator_body)
        indicator.visibility = if (errorEvent.errorVisible) View.VISIBLE else View.GONE
        title.text = errorEvent.errorTitle
        body.text = errorEvent.errorBody
        // Called for every status, including hidden ones, so clearing an error also shows the
        // controls.
        getViewModel().showControlsNow()
    }

    private fun buildErrorPair(error: StreamException): Pair<String, String> {
        // Without a context the texts fall back to empty strings.
        return Pair(
            if (context != null) error.getTitle(requireContext()) else "",
            if (context != null) error.getUserMessage(requireContext()) else ""
        )
    }

    private fun getViewModel(): PlayerControlsWidget {
        return controlsViewModel as PlayerControlsWidget
    }

    override fun onDestroyView() {
        // The view still exists here, so the adapter is detached before the base class tears the
        // view down.
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter = null
        super.onDestroyView()
    }

    private fun showRecommendationsWidget(
        canShow: Boolean,
        recommendations: List<Series>,
        root: View
    ) {
        val view = root.findViewById<SeriesRecommendationsWidget?>(R.id.recommendations_widget)
        if (view != null) {
            // At least 4 series are needed. With 3 results, or with canShow false, the else path
            // hides the widget and shows the controls.
            if (canShow && recommendations.size >= 4) {
                observeRecommendationsTitle()
                view.bindRecommendations(recommendations)
                // The controls are hidden while the recommendations take over the screen.
                controlsViewModel.setControlsVisible(false)
                // Closing the recommendations finishes the activity, leaving the player.
                view.setOnCloseRecommendations { activity?.finish() }
                view.setOnRecommendationSelected { selectedSeries: Series ->
                    MainActivity.startWithSeries(requireContext(), selectedSeries.id.toString())
                    activity?.finish()
                }
                view.showWithTransition(getView())
                return
            }
            view.visibility = View.GONE
            controlsViewModel.setControlsVisible(true)
            // Listeners are cleared so a hidden widget cannot start navigation.
            view.setOnCloseRecommendations(null)
            view.setOnRecommendationSelected(null)
        }
    }

    private fun observeRecommendationsTitle() {
        // This subscription is released on pause rather than on view destruction. take(1) logs a
        // single analytics event for each time the widget is shown, using the title of the latest
        // player state's media configuration.
        bindUntilPause(
            controlsViewModel.playerHolder().observe()
                .switchMap { playerState: PlayerStateStore -> playerState.observeMediaConfiguration() }
                .map { mediaConfiguration -> mediaConfiguration.title }
                .take(1L)
                .subscribe(Consumer { title: String ->
                    Analytics.logEventWithPayload(
                        AnalyticsEvent.PLAYER_RECOMMENDATIONS_VIEW,
                        mapOf(ParamKey.CONTENT_TITLE to title)
                    )
                })
        )
    }

    class ErrorStatusCombiner : BiFunction<Pair<String, String>, Boolean, ErrorStatus> {
        /**
         * The first element of the pair becomes the title and the second becomes the body,
         * matching buildErrorPair.
         */
        override fun apply(errorPair: Pair<String, String>, isErrorVisible: Boolean): ErrorStatus {
            return ErrorStatus(errorPair.first, errorPair.second, isErrorVisible)
        }
    }

    private fun showToast(toast: String) {
        // Both empty and whitespace-only texts are skipped.
        if (!toast.isBlank()) {
            Toast.makeText(context, toast, Toast.LENGTH_LONG).show()
        }
    }

    private fun hideFullscreenButton() {
        requireView().findViewById<ToggleButton>(R.id.fullscreen).visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request code resumes playback. The cast throws if the holder's current value
        // is not a PlayerStateStore.
        if (requestCode == 10) {
            (getViewModel().playerHolder().value as PlayerStateStore).resume()
        }
    }

    companion object {
        fun newInstance(): PlayerControlsFragment {
            val fragment = PlayerControlsFragment()
            // An empty arguments bundle is attached, so arguments is non-null on creation.
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
