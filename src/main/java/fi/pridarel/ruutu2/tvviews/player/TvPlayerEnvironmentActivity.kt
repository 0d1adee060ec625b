/*
 * Hosts full-screen TV playback of one media item: it builds a local player engine, binds it to
 * the player view through a controller, and layers an info fragment and a playback-controls
 * overlay on top. Media to play comes from intent extras or from the companion's launch flow,
 * which may reauthenticate or route through an auth screen first. The engine is created and loaded
 * in onCreate, released in onStop and reinitialised and reloaded in onStart, with its state
 * carried across in savedState. Engine event streams drive retries, overlay removal and error
 * logging, and every subscription is registered through addDisposable.
 */
package fi.pridarel.ruutu2.tvviews.player

import navigation.UpdateNavigator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.leanback.widget.BrowseFrameLayout
import media.MediaRepository
import com.thirdpresence.ruutu.R
import reactive.CurrentValue as ValueHolder
import events.PlayerEvent
import engine.LocalPlayerEngine
import logging.AppLogger
import logging.ErrorLog
import logging.LogTagFactory
import mediaapi.AuthorizedRepository as GatlingApi
import fi.pridarel.player2.fragments.playerfragment.PridarelPlayerView
import fi.pridarel.ruutu2.RuutuApplication
import fi.pridarel.ruutu2.tvviews.auth.TvAuthActivity
import fi.pridarel.ruutu2.tvviews.player.rendering.TvPlayerInfoFragment
import fi.pridarel.ruutu2.views.player.PlayerActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import fi.pridarel.ruutu2.views.BaseActivity
import app.video.Programme as PlayableItem
import components.PlayerComponent
import playerview.PlayerEngineAdapter
import playerview.PlayerViewController
import config.ConfigStore
import fi.pridarel.ruutu2.views.player.getLoadContext
import events.PlayerEvent as PlayerErrorEvent
import player.ContentStartTime as PlaybackPosition
import player.LoadContext as PlaybackRequest
import session.PlayerSessionState
import overlay.TvPlaybackOverlayFragment
import app.analytics.Analytics as AnalyticsHelper
import fi.pridarel.core.authentication.ReauthenticationOptions as LoginPresentation

class TvPlayerEnvironmentActivity : BaseActivity(), PlayerComponent {

    private lateinit var playerInfoFragment: TvPlayerInfoFragment
    /**
     * Null while no controls overlay is attached; removeOverlayFragment clears it and
     * showControlsFragment recreates it.
     */
    private var playbackOverlayFragment: TvPlaybackOverlayFragment? = null
    private var playerView: PridarelPlayerView? = null
    private lateinit var pridarelPlayerViewController: PlayerViewController
    private lateinit var controls: View
    private lateinit var localPlayer: LocalPlayerEngine

    /**
     * Engine state captured while stopping, handed from onStop or onSaveInstanceState to the next
     * onStart and cleared there so it loads at most once.
     */
    private var savedState: Bundle? = null

    /**
     * Back leaves the screen unless the controls overlay is showing, in which case the event falls
     * through so the overlay can handle it; every other key first pulls focus back into the
     * controls container.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (playbackOverlayFragment == null || !playbackOverlayFragment!!.isControlsOverlayVisible) {
                finish()
                return true
            }
        }
        controls.requestFocus()
        return super.dispatchKeyEvent(event)
    }

    override fun getTheme(): Resources.Theme {
        val theme = super.getTheme()
        theme.applyStyle(R.style.RuutuDarkThemeLeanback, true)
        return theme
    }

    override fun onStart() {
        super.onStart()
        // onStop releases the engine, so a restart after stopping must initialise it again before
        // loading.
        if (!localPlayer.isInitialized) {
            localPlayer.initialize()
        }
        // Restore the player state, which includes the media item;
        savedState?.let { it.getLoadContext()?.let { state -> localPlayer.load(state) } }
        // Also runs on the first onStart after onCreate, where savedState is still null, so
        // nothing loads twice.
        savedState = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Save the player state;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            outState.putAll(savedState)
        } else {
            outState.putAll(localPlayer.saveState())
        }
        // Kept so that onStart can reload the same state if the activity is restarted rather than
        // recreated.
        savedState = outState
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tv_activity_video_player)

        // Must run before the controller is built below, because that step reads playerView.
        bindViews()

        localPlayer = createLocalPlayer()
        // Loading a restored request happens before initialize() further down.
        savedInstanceState?.let {
            it.getLoadContext()
                    ?.also { state -> localPlayer.load(state) }
        }

        playerView?.run {
            pridarelPlayerViewController = PlayerViewController(this, PlayerEngineAdapter(localPlayer)).apply { start() }
            localPlayer.attachOverlays(adOverlay, contentContainer)
        }

        // Initialize the actual player;
        localPlayer.initialize()

        // Fragments, intent handling and the observers come after the engine exists, since they
        // all use localPlayer.
        initFragments()
        addFragments()
        handleIntentExtras()
        observeRecoverableErrors()
        observeReadyState()
        observeErrors()
        showPlaybackBlockedDialog()
    }

    override fun onStop() {
        super.onStop()
        // Save the player state;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            savedState = localPlayer.saveState();
        }
        // Release the player
        localPlayer.release()
    }

    override fun onDestroy() {
        super.onDestroy()
        pridarelPlayerViewController.release()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from the auth screen started by launchAuth matter: the session is reset and
        // the controls overlay is replaced with a fresh instance.
        if (requestCode == REQUEST_AUTH) {
            playerProvider.value.reset()
            removeOverlayFragment()
            showControlsFragment()
        }
    }

    /**
     * A serialized item wins over a bare media id, and -1 marks a missing id; the extra used is
     * removed so a later call with the same intent does not load it again.
     */
    private fun handleIntentExtras() {
        @Suppress("CAST_NEVER_SUCCEEDS", "USELESS_CAST")
        val item = intent?.getSerializableExtra("fi.pridarel.ruutu.video_item_extra") as? PlayableItem
        val mediaId = intent?.getIntExtra("fi.pridarel.ruutu.media_id_extra", -1) ?: -1

        when {
            item != null -> {
                loadMedia(item.readyVideoId)
                intent.removeExtra("fi.pridarel.ruutu.video_item_extra")
            }
            mediaId != -1 -> {
                loadMedia(mediaId)
                intent.removeExtra("fi.pridarel.ruutu.media_id_extra")
            }
        }
    }


    /**
     * Stores the new intent so handleIntentExtras reads its extras rather than those of the intent
     * that created the activity.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntentExtras()
    }

    private fun initFragments() {
        playerInfoFragment = TvPlayerInfoFragment.create()
        playbackOverlayFragment = TvPlaybackOverlayFragment.create()
    }

    private fun addFragments() {
        supportFragmentManager.beginTransaction().let {
            it.replace(R.id.info_fragment, playerInfoFragment, infoFragmentTag)
            it.commit()
        }
        supportFragmentManager.beginTransaction().let {
            it.replace(R.id.controls_fragment, playbackOverlayFragment!!, overlayFragmentTag)
            it.commit()
        }
    }

    /**
     * The first and any later ready event resumes playback and drops the controls overlay.
     */
    private fun observeReadyState() {
        addDisposable(localPlayer.events()
                .filter(PlayerEvent::isReady)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    localPlayer.resume()
                    removeOverlayFragment()
                })
    }

    /**
     * switchMap resubscribes to engine events only when the media id changes, since
     * distinctUntilChanged filters repeated updates for the same id.
     */
    private fun observeRecoverableErrors() {
        val recoverableErrors = localPlayer.mediaUpdates()
                .map { it.mediaConfiguration.nidAsInt }
                .distinctUntilChanged()
                .switchMap {
                    localPlayer.events()
                }
                .filter(PlayerEvent::isRecoverable);

        // Retry recoverable data source errors up to 14 times before we call it off
        val recoverableDataSourceErrorRetries = recoverableErrors
                .filter { it.type == PlayerEvent.Type.RecoverableDataSourceError }
                .zipWith(Observable.range(1, 15), BiFunction<PlayerEvent, Int, Int> { _, retry -> retry })

        // Retry non-data source errors 2 times before we call it off
        val errorRetries = recoverableErrors
                .filter { it.type != PlayerEvent.Type.RecoverableDataSourceError }
                .zipWith(Observable.range(1, 3), BiFunction<PlayerEvent, Int, Int> { _, retry -> retry })

        addDisposable(
                recoverableDataSourceErrorRetries.observeOn(AndroidSchedulers.mainThread()).subscribe { retry ->
                    if (retry > 14) {
                        AnalyticsHelper.logEvent(category = "error", action = "player", label = "stop recovering");
                        localPlayer.resume();
                    } else {
                        localPlayer.retry()
                    }
                }
        )

        addDisposable(
                errorRetries.observeOn(AndroidSchedulers.mainThread()).subscribe { retry ->
                    if (retry > 2) {
                        AnalyticsHelper.logEvent(category = "error", action = "player", label = "stop recovering");
                        localPlayer.resume();
                    } else {
                        localPlayer.retry()
                    }

                }
        )
    }

    /**
     * One dialog is reused for every blocked-state change and dismissed on dispose. unsubscribeOn
     * keeps that dismiss on the main thread.
     */
    private fun showPlaybackBlockedDialog() {
        val dialog = UpdateNavigator.createPlaybackBlockedDialog(this)
        addDisposable(RuutuApplication.getEnv().playbackRightsManager.observeMessages()
                .doOnDispose(dialog::dismiss)
                .unsubscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            if (it.showMessage) {
                                dialog.setMessage(it.message)
                                dialog.show()
                            } else {
                                dialog.hide()
                            }
                        },
                        {
                            // After an error the subscription ends, so the dialog is hidden rather
                            // than left in its last state.
                            dialog.hide()
                            AppLogger.error(LogTagFactory.tagFor(this), "error when trying to show a dialog: ", it)
                        }
                ))
    }

    /**
     * Logs every engine event, not only failures, with its type, optional message and cause.
     */
    private fun observeErrors() {
        addDisposable(
                localPlayer.events().subscribe {
                    ErrorLog.log("${it.type} ${it.message ?: ""}", it.cause)
                }
        )
    }

    /**
     * Passes the activity twice, the same rights manager the blocked dialog observes, and a fresh
     * ConfigStore.
     */
    private fun createLocalPlayer(): LocalPlayerEngine {
        val environment = ConfigStore(applicationContext)
        val gatlingApi = RuutuApplication.getEnv().gatlingApiRepository
        val playbackAccess = RuutuApplication.getEnv().playbackRightsManager
        return LocalPlayerEngine(
                this,
                this,
                playbackAccess,
                environment,
                gatlingApi
        )
    }

    private fun removeOverlayFragment() {
        playbackOverlayFragment?.let {
            supportFragmentManager.run {
                beginTransaction().run {
                    remove(it)
                    commit()
                }
            }
            playbackOverlayFragment = null
        }
    }

    /**
     * Wraps the one engine in a new holder on each call; it needs localPlayer to be assigned, so
     * it is only usable after onCreate.
     */
    override fun getPlayerProvider(): ValueHolder<PlayerSessionState> = ValueHolder.of<PlayerSessionState>(localPlayer)

    /**
     * Builds a new ConfigStore per call rather than returning the one given to the engine.
     */
    override fun getEnvironment(): ConfigStore = ConfigStore(applicationContext)

    override fun getGatlingComponent(): GatlingApi = RuutuApplication.getEnv().gatlingApiRepository

    /**
     * Keeps D-pad focus inside the controls container: focus entering the root goes there, and a
     * child other than controls gaining focus sends it back.
     */
    private fun createFocusListener(): BrowseFrameLayout.OnChildFocusListener {
        return object : BrowseFrameLayout.OnChildFocusListener {
            override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
                return controls.requestFocus(direction, previouslyFocusedRect)
            }

            override fun onRequestChildFocus(child: View, focused: View) {
                if (child !== controls) {
                    controls.requestFocus()
                }
            }
        }
    }

    private fun bindViews() {
        playerView = findViewById(R.id.pridarel_player_view)
        controls = findViewById(R.id.controls_fragment)
        findViewById<View>(R.id.root_container).let {
            it as BrowseFrameLayout
        }.setOnChildFocusListener(createFocusListener())
    }

    /**
     * Fetches the media, then its unfinished position, and loads the first pair with that time as
     * the offset from start; a failure anywhere is reported to the engine as NonFatal instead of
     * being thrown.
     */
    private fun loadMedia(mediaId: Int) {
        addDisposable(MediaRepository.fetchMedia(mediaId)
                .switchMap { mediaXml ->
                    MediaRepository.fetchUnfinished(mediaXml)
                            .map { unfinishedVideo ->
                                AppLogger.debug(LogTagFactory.tagFor(this), "unfinishedVideo: $unfinishedVideo")
                                mediaXml to unfinishedVideo
                            }
                }
                .take(1)
                .subscribe(
                        { (mediaXml, unfinishedVideo) ->
                            localPlayer.load(
                                    PlaybackRequest(mediaXml, PlaybackPosition.OffsetFromStart(unfinishedVideo.timeMs))
                            )
                        },
                        {
                            localPlayer.reportError(PlayerErrorEvent(PlayerEvent.Type.NonFatal, "Failed to load content to player engine", it))
                        }
                ))
    }

    private fun showControlsFragment() {
        playbackOverlayFragment = TvPlaybackOverlayFragment.create()
        supportFragmentManager.beginTransaction().let {
            it.replace(R.id.controls_fragment, playbackOverlayFragment!!, overlayFragmentTag)
            it.commit()
        }
    }

    companion object {

        private val infoFragmentTag = TvPlayerInfoFragment::class.java.simpleName
        private val overlayFragmentTag = TvPlaybackOverlayFragment::class.java.simpleName

        /**
         * With a null activity nothing happens. When reauth is required the item plays whether
         * reauthentication succeeds or fails, the failure only being logged; otherwise the item
         * goes to the auth screen first.
         */
        fun launch(item: PlayableItem, activity: Activity?) {
            activity?.also { currentActivity ->
                if (PlayerActivity.requiresReauth(item)) {
                    RuutuApplication.getEnv().reAuthenticationProvider
                        .reauthenticate(LoginPresentation.OVPReauthentication)
                        .subscribe({ onReauthSuccess(item, currentActivity) }, { onReauthError(item, currentActivity, it) })
                } else {
                    launchAuth(currentActivity, item)
                }
            }
        }

        private fun onReauthSuccess(item: PlayableItem, activity: Activity) {
            playInActivity(item, activity)
        }

        private fun onReauthError(item: PlayableItem, activity: Activity, t: Throwable) {
            playInActivity(item, activity)
            ErrorLog.logError("Failed to reauthenticate user on content launch", t)
        }

        /**
         * Inside this activity the media loads in place; elsewhere a new launch is started with
         * the item as an extra.
         */
        private fun playInActivity(item: PlayableItem, activity: Activity) {
            when (activity) {
                is TvPlayerEnvironmentActivity -> {
                    activity.loadMedia(item.readyVideoId)
                }
                else -> {
                    activity.startActivity(createIntent(item, activity))
                }
            }
        }

        private fun launchAuth(context: Context, item: PlayableItem) {
            val intent = Intent(context, TvAuthActivity::class.java)
            intent.putExtra("fi.pridarel.ruutu.video_item_extra", item)
            // Started for result only from an Activity, so onActivityResult can see REQUEST_AUTH.
            if (context is Activity) {
                context.startActivityForResult(intent, REQUEST_AUTH)
            } else {
                context.startActivity(intent)
            }
        }

        private fun createIntent(item: PlayableItem, context: Context): Intent {
            val intent = Intent(context, TvPlayerEnvironmentActivity::class.java)
            intent.putExtra("fi.pridarel.ruutu.video_item_extra", item)
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance by clearing activities above
            // it and delivering the intent through onNewIntent.
            intent.flags = (Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP)

            return intent
        }

        /**
         * Request code matched in onActivityResult to spot the return from the auth screen.
         */
        const val REQUEST_AUTH = 10
    }
}
