/*
 * Binds the shared cast manager to the activity lifecycle and routes programmes to the player or
 * the paywall. Discovery runs between onStart and onStop. The session is attached in onResume and
 * detached in onPause, and the error, end-of-content and ready subscriptions are made again on
 * each resume through bindUntilPause, so each lives for one resumed period. On the first ready
 * signal, the first media configuration is turned into a playable and passed to playItem. playItem
 * checks entitlements for videos, or reauthenticates and asks the rights manager for other
 * programmes, then opens the player, a not-started dialog or the paywall fragment.
 */
package fi.pridarel.ruutu2.views

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.Toolbar
import com.thirdpresence.ruutu.R
import fi.pridarel.core.authentication.ReauthenticationOptions
import fi.pridarel.googlecast.casting.CastPlayer
import fi.pridarel.googlecast.casting.CastPlayerProvider
import fi.pridarel.ruutu2.RuutuApplication
import fi.pridarel.ruutu2.common.notifications.syncNotificationPermission
import fi.pridarel.ruutu2.service.RuutuGoogleCastService
import fi.pridarel.ruutu2.views.player.PlayerActivity
import fi.pridarel.ruutu2.views.player.controls.paywall.PaywallDialogFragment
import fk.BaseAnalyticsTracker
import review.ReviewPrompter
import metrics.MetricsReporter
import app.logging2.logCastError
import app.analytics.Analytics.logEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable as Subscription2
import logging.Log2
import app.video.Programme
import app.video.Video
import app.dialogs.showLoggedInDialog
import app.dialogs.showStreamNotStartedDialog
import app.browsing.getPlayable
import playback.ContentType
import playback.PlaybackAccessResult
import javax.inject.Inject

open class BaseCastActivity : InjectableActivityBase(), CastPlayerProvider {
    @Inject
    lateinit var pridarelEnv: BaseAnalyticsTracker
    /**
     * Taken from the application environment when the activity is constructed and used by every
     * lifecycle callback; getPlayer also returns it as the CastPlayer.
     */
    protected val castManager = RuutuApplication.getEnv().googleCastManager

    private fun subscribeCastState() {
        // Errors are observed on the main thread so the toast can be shown, and every error is
        // logged whether or not it asks for a toast; a null message is logged as an empty string.
        bindUntilPause(castManager.getErrorObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { error ->
                    if (error.showToast) {
                        Toast.makeText(this@BaseCastActivity, R.string.error_in_googlecast, Toast.LENGTH_LONG).show()
                    }
                    Log2.logCastError(error.cause, error.message ?: "")
                })
    }

    private fun subscribeLoginState() {
        // Every end-of-content event calls onSessionRefresh, which by default resets the manager;
        // subclasses can override it to refresh more.
        bindUntilPause(castManager.getEndOfContentSubject().subscribe { onSessionRefresh() })
    }

    private fun subscribeCastActive() {
        // take(1) means only the first ready signal after each resume opens cast sessions, not
        // every later one.
        bindUntilPause(castManager.getReadySubject().take(1).subscribe { subscribeCastSessions() })
    }

    private fun subscribeCastAvailability() {
        // distinctUntilChanged with the filter starts the cast service once on each change to
        // ready, not on repeated true values; it is bound until destroy, so it keeps running
        // through pauses.
        bindUntilDestroy(castManager.isCastReady()
            .distinctUntilChanged()
            .filter { it }
            .subscribe { RuutuGoogleCastService.start(applicationContext) })
    }

    private fun handleLoggedInIntent(intent: Intent?) {
        // A missing extra reads as false, so the dialog appears only when the flag was set to
        // true.
        if (intent != null && intent.extras != null && intent.extras!!.getBoolean("AuthActivity.SHOW_YOU_HAVE_BEEN_LOGGED_IN")) {
            this@BaseCastActivity.runOnUiThread { showLoggedInDialog(this@BaseCastActivity) }
            intent.extras!!.remove("AuthActivity.SHOW_YOU_HAVE_BEEN_LOGGED_IN")
        }
    }

    protected fun setupToolbar(): Toolbar {
        // The layout must already contain my_action_bar, so this is called after setContentView.
        val toolbar: Toolbar = findViewById(R.id.my_action_bar)
        toolbar.hideOverflowMenu()
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(null)
        return toolbar
    }

    protected open fun onSessionRefresh() {
        castManager.reset()
    }

    fun subscribeCastSessions(): Subscription2 {
        // Only the first media configuration is used; an error in getPlayable or later is logged
        // and no player opens. The caller owns the returned disposable.
        return castManager.observeMediaConfiguration()
                .take(1L)
                .flatMap { getPlayable(it) }
                .subscribe({ playItem(this@BaseCastActivity, it) }
                ) { Log2.error(it, "Could not open player view") }
    }

    override fun isConnected(): Boolean {
        return false
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The cast manager sees key events first, and normal dispatch runs only when it does not
        // consume them.
        return castManager.onKeyEvent(event) || super.dispatchKeyEvent(event)
    }

    override fun getPlayer(): CastPlayer {
        return castManager
    }

    fun showPaywall(item: Programme) {
        Log2.debug("open paywall")
        val ft = supportFragmentManager.beginTransaction()
        val prev = supportFragmentManager.findFragmentByTag("PaywallDialogFragment")
        // A paywall already showing under the same tag is removed in the same transaction, so at
        // most one is on screen.
        if (prev != null) {
            ft.remove(prev)
        }
        val newFragment = PaywallDialogFragment.newInstance(item)
        newFragment.show(ft, "PaywallDialogFragment")
    }

    private fun showReviewDialog(reviewPrompter: ReviewPrompter) {
        logEvent(category = "review", action = "dialog", label = "show")
        val themeWrapper = ContextThemeWrapper(this, R.style.RuutuStyle_TitledAlertDialog)
        val builder = AlertDialog.Builder(themeWrapper)
        builder.setTitle(R.string.review_app_title)
                .setMessage(R.string.review_app_message)
                .setPositiveButton(R.string.review_app_positive_button) { _, _ ->
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                    )
                    startActivity(intent)
                }
                .setNegativeButton(R.string.review_app_negative_button, null)
                .setOnDismissListener { reviewPrompter.resetTracking() }
                .show()
    }

    fun lockOrientationIfNeeded() {
        // Phones are held to user portrait; tablets keep whatever orientation they request
        // elsewhere.
        if (!pridarelEnv.getOptions().isTablet) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
        }
    }

    /**
     * onCreate reads this to decide whether metrics reporting starts; subclasses return false to
     * skip it.
     */
    open fun isCastEnabled(): Boolean {
        return true
    }

    fun addDisposable(disposable: Subscription2) {
        bindUntilDestroy(disposable)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // Playback follows only request code 10 with result code 30 and a playable extra; the
        // review check and logged-in dialog below run for every result.
        val gotPlayableToPlay = requestCode == 10
            && resultCode == 30
            && intent != null
            && intent.hasExtra("playable")

        val reviewPrompter = ReviewPrompter(this)
        if (reviewPrompter.shouldShowReview()) {
            showReviewDialog(reviewPrompter)
        }

        handleLoggedInIntent(intent)

        if (gotPlayableToPlay) {
            // The extra is cast to Programme, so any other serialized type here throws.
            val playable = intent!!.getSerializableExtra("playable") as Programme
            playItem(this@BaseCastActivity, playable)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as RuutuApplication).ensureInitialized()
        // The availability stream is bound until destroy, so it is set up once here rather than on
        // each resume.
        subscribeCastAvailability()
        if (isCastEnabled()) MetricsReporter.startReporting()
        syncNotificationPermission(this)
    }

    override fun onDestroy() {
        castManager.requestRemoveCallback()
        super.onDestroy()
    }

    override fun onPause() {
        // The session is detached before super.onPause; the subscriptions bound until pause end
        // with this pause.
        castManager.requestDetachSession()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The session is attached before the subscriptions are made, so their streams come from an
        // attached manager.
        castManager.requestAttachSession()
        subscribeCastState()
        subscribeCastActive()
        subscribeLoginState()
    }

    override fun onStart() {
        castManager.requestStartDiscovery()
        super.onStart()
    }

    override fun onStop() {
        castManager.requestStopDiscovery()
        super.onStop()
    }

    companion object {
        fun playItem(context: Context, item: Programme) {
            Log2.debug("play $item")
            if (item is Video) {
                // The user has rights when any product id of the video's online rights is in the
                // token's entitlements; for example products [A, B] with entitlements {B} give
                // access. Free rights also give access, and isReadyToPlay then picks the player or
                // the not-started dialog.
                val videoRights = item.onlineRights.map { it.product.productId }
                val hasRights = videoRights.any {
                    RuutuApplication.appComponent().pridarelEnv.getAccount().briveRiaToken.entitlements.contains(it)
                }
                if (hasRights || item.hasFreeRights()) {
                    if (item.isReadyToPlay) PlayerActivity.start(context, item)
                    else showStreamNotStartedDialog(context, item.displayName)
                } else showPaywallDialog(context, item)
            } else {
                // Other programmes reauthenticate, then check playback rights for readyVideoId.
                // Denied opens the paywall, Granted opens the player. A failure anywhere in the
                // chain still opens the player.
                RuutuApplication.getEnv().reAuthenticationProvider.reauthenticate(ReauthenticationOptions.OVPReauthentication).flatMap {
                    // firstOrError takes only the first access result, and the playback id is
                    // passed as a string.
                    RuutuApplication.getEnv().playbackRightsManager.checkPlaybackAccess(item.readyVideoId.toString(), ContentType.VIDEO, true).firstOrError()
                }.observeOn(AndroidSchedulers.mainThread()).subscribe({ state ->
                    if (state is PlaybackAccessResult.Denied) showPaywallDialog(context, item)
                    else PlayerActivity.start(
                        context,
                        item
                    )
                }
                ) { PlayerActivity.start(context, item) }
            }
        }

        /**
         * Throws RuntimeException when the context is not a BaseCastActivity, because only that
         * class can show the paywall fragment.
         */
        private fun showPaywallDialog(context: Context, item: Programme) =
            (context as? BaseCastActivity)?.showPaywall(item) ?: throw RuntimeException("wtf")
    }
}
