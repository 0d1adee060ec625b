/*
 * Hosts a live TV guide screen with an embedded player, driven by a LiveEpgViewModel that receives
 * each incoming intent. onCreate passes the launch intent to the view model, keeps the screen on,
 * sets up edge-to-edge system bars, builds the Compose content, starts a once-a-minute play-time
 * ticker and registers the paywall result listener; onNewIntent repeats only the intent handoff.
 * The Compose tree reads uiState and playerState from the view model and turns the fullscreen flag
 * and orientation into screen orientation, system-bar visibility and player size. Paywalls open
 * either from uiState or from onPaywallRequired. The fragment result listener then sends the
 * returned request to play when a subscription exists.
 */
package fi.pridarel.ruutu2.player

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.internal.EdgeToEdgeUtils
import controls.PlayerEvent
import device.DeviceUtils
import env.NelonenEnv
import epg.EpgRow
import fi.pridarel.ruutu2.views.browsing.RuutuActivity
import fi.pridarel.ruutu2.views.player.controls.paywall.PaywallDialogFragment
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import livetv.LiveEpgUiState
import livetv.LiveEpgViewModel
import playback.Playback
import review.InAppReviewViewModel
import screen.LiveEpgScreen
import session.PlayerIds
import theme.RuutuTheme
import ui.isLandscape
import timber.log.Timber

class LiveEpgActivity : BasePlayerActivity() {

    /**
     * Must be assigned before playerViewModel is first read, because its factoryProducer returns
     * this field when the view model is created.
     */
    lateinit var viewModelFactory: ViewModelProvider.Factory
    lateinit var pridarelEnv: NelonenEnv

    /**
     * Uses the default factory and only receives the per-minute played-time updates.
     */
    private val epgViewModel: InAppReviewViewModel by viewModels()
    private val playerViewModel: LiveEpgViewModel by viewModels(
        extrasProducer = { defaultViewModelCreationExtras },
        factoryProducer = { viewModelFactory }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This is the first read of playerViewModel, so the view model is created here through
        // viewModelFactory.
        playerViewModel.handleIntent(intent)

        // Screen on
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        setupSystemBars()
        setContentView()
        bindUpdateInAppReviewContentPlayedTime()

        registerPaywallResultHandler()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent means later reads of intent return this one rather than the
        // launch intent.
        setIntent(intent)
        playerViewModel.handleIntent(intent)
    }

    /**
     * Always builds a VIDEO request for the given id, the same request shape that the paywall
     * result listener later plays.
     */
    override fun onPaywallRequired(id: String) {
        val request = Playback.Request(Playback.Request.Type.VIDEO, id)
        PaywallDialogFragment.newInstance(request).show(supportFragmentManager, "paywall")
    }

    private fun bindUpdateInAppReviewContentPlayedTime() {
        lifecycleScope.launch {
            // The block is cancelled when the activity drops below RESUMED and restarts on resume,
            // so the one-minute delay starts over each time. For example, 90 seconds resumed, then
            // a pause, counts as a single minute.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Ticks once a minute while resumed
                flow {
                    while(true) {
                        delay(TimeUnit.MINUTES.toMillis(1L))
                        emit(Unit)
                    }
                }.collectLatest {
                    // Each tick adds 1 to the played time.
                    epgViewModel.updateContentPlayedTime(1)
                }
            }
        }
    }

    private fun registerPaywallResultHandler() {
        // The listener is tied to this activity's lifecycle, so results set under this key reach
        // it only while the activity is active.
        supportFragmentManager.setFragmentResultListener("PAYWALL_FRAGMENT_RESULT_KEY", this) { requestKey, bundle ->
            if (requestKey == "PAYWALL_FRAGMENT_RESULT_KEY") {
                if (bundle.getBoolean("SUB_EXISTS")) {
                    // API 33 and later use the typed getParcelable, while older versions use a
                    // safe cast. If either one yields null, the listener returns without playing.
                    val request: Playback.Request = if (Build.VERSION.SDK_INT >= 33) {
                        bundle.getParcelable("PAYWALL_PLAYBACK_REQUEST_KEY", Playback.Request::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        bundle.getParcelable<Parcelable>("PAYWALL_PLAYBACK_REQUEST_KEY") as? Playback.Request
                    } ?: return@setFragmentResultListener

                    playerViewModel.play(request)
                }
            }
        }
    }

    @OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
    private fun setContentView() {
        setContent {
            // Until the activity is resumed, the screen shows the loading state, and collection
            // stops again when it pauses.
            val uiState by playerViewModel.uiState.collectAsStateWithLifecycle(
                initialValue = LiveEpgUiState(loading = true),
                minActiveState = Lifecycle.State.RESUMED
            )
            val windowSizeClass = calculateWindowSizeClass(this@LiveEpgActivity)
            val playerState by playerViewModel.playerState.collectAsState()

            // Back is intercepted only in fullscreen, where it leaves fullscreen instead of
            // closing the activity.
            BackHandler(playerState.isFullscreen) {
                playerViewModel.toggleFullscreen()
            }

            // Keying on the trigger as well lets the effect run again even when the same request
            // repeats. A null request does nothing.
            LaunchedEffect(uiState.paywallTrigger, uiState.paywallRequest) {
                showPaywall(uiState.paywallRequest)
            }

            LaunchedEffect(playerState.isFullscreen) {
                // Fullscreen gives sensor landscape. A non-fullscreen phone is locked to user
                // portrait, and a non-fullscreen tablet follows the sensor.
                requestedOrientation = if (playerState.isFullscreen) {
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                } else if (!playerState.isFullscreen && !DeviceUtils.isTablet(this@LiveEpgActivity)) {
                    ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR
                }
            }

            // System bars are hidden in landscape
            val landscape = isLandscape()
            // This runs on every recomposition and depends only on orientation, so bars are hidden
            // in landscape even when not fullscreen.
            val insetsController = WindowCompat.getInsetsController(window, window.decorView)
            val systemBars = WindowInsetsCompat.Type.systemBars()
            if (landscape) {
                insetsController.hide(systemBars)
            } else {
                insetsController.show(systemBars)
            }

            // Fullscreen in landscape fills the screen. Otherwise, a tablet in landscape gets half
            // the width at 16:9 (1200 wide gives 600 by 337.5), a phone in landscape fills the
            // screen, and portrait gets the full width at 16:9.
            val playerModifier = if (!playerState.isFullscreen || !landscape) {
                if (DeviceUtils.isTablet(this@LiveEpgActivity) && landscape) {
                    Modifier.fillMaxWidth(0.5f).aspectRatio(16f / 9f)
                } else if (!DeviceUtils.isTablet(this@LiveEpgActivity) && landscape) {
                    Modifier.fillMaxSize()
                } else {
                    Modifier.fillMaxWidth(1f).aspectRatio(16f / 9f)
                }
            } else {
                Modifier.fillMaxSize()
            }

            // The arguments are back, the row click handler, reload, the fullscreen flag, and a
            // trailing slot that supplies the player.
            LiveEpgScreen(
                uiState,
                { onBackPressedDispatcher.onBackPressed() },
                { row ->
                    when (row) {
                        is EpgRow.Channel -> playerViewModel.onChannelSelected(row)
                        is EpgRow.Program -> openProgram(row.program.id)
                        else -> Timber.w("Unhandled row type $row")
                    }
                },
                { playerViewModel.reload() },
                playerState.isFullscreen
            ) {
                RuutuTheme {
                    PlayerContent(
                        PlayerIds.create(),
                        playerModifier,
                        pridarelEnv,
                        playerViewModel,
                        windowSizeClass
                    ) {
                        handleEvent(it)
                    }
                }
            }
        }
    }

    private fun handleEvent(event: PlayerEvent)
    {
        // Only Back and ToggleFullscreen are acted on; every other player event is ignored.
        when (event) {
            PlayerEvent.Back -> {
                onBackPressedDispatcher.onBackPressed()
            }
            PlayerEvent.ToggleFullscreen -> {
                playerViewModel.toggleFullscreen()
            }
            else -> {}
        }
    }

    private fun setupSystemBars() {
        // Both bar colors are transparent, so content draws behind the status and navigation bars.
        EdgeToEdgeUtils.applyEdgeToEdge(
            window,
            true,
            getColor(android.R.color.transparent),
            getColor(android.R.color.transparent)
        )
        // Hidden system bars reappear transiently on swipe
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        // Together with the landscape hide above, a swipe brings the bars back only temporarily.
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    private fun openProgram(id: String) {
        // Program rows open in RuutuActivity by program id, while channel rows stay here and
        // switch the channel.
        RuutuActivity.start(this@LiveEpgActivity, id)
    }

    private fun showPaywall(request: Playback.Request?)
    {
        if (request == null) {
            return
        }

        val bdf = PaywallDialogFragment.newInstance(request)
        bdf.show(supportFragmentManager, "PaywallDialogFragment")
        // The view model is told about the paywall only when a request was present and the dialog
        // was actually shown.
        playerViewModel.onPaywallShown()
    }
}
