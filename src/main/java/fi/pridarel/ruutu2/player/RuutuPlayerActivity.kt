/*
 * Hosts video playback: content ids from the launching intent, or any later one, are loaded into a
 * shared PlayerViewModel, and PlayerContent is rendered with Compose. Opening the paywall forces
 * portrait and shows a dialog fragment. Its result, received by the listener registered in
 * onCreate, either resumes loading in landscape or closes the activity. Navigation events from the
 * view model are collected only while resumed and end this screen by starting the browsing
 * activity. The window is drawn edge to edge with the screen kept on, and system bars are hidden
 * in landscape.
 */
package fi.pridarel.ruutu2.player

import actions.PlayerActivityAction
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.internal.EdgeToEdgeUtils
import dagger.hilt.android.AndroidEntryPoint
import environment.AppEnvironment
import fi.pridarel.ruutu2.views.browsing.RuutuActivity
import fi.pridarel.ruutu2.views.player.controls.paywall.PaywallDialogFragment
import javax.inject.Inject
import kotlinx.coroutines.launch
import loading.LoadMode
import logging.Log2 as Log
import playback.Playback.PlaybackRequest
import session.SessionIdProvider
import theme.AppTheme

@AndroidEntryPoint
class RuutuPlayerActivity : BaseActivity() {

    @Inject lateinit var pridarelEnv: AppEnvironment
    /**
     * Activity-scoped, so the same instance and its loaded content survive configuration changes
     * such as the orientation switches made here.
     */
    private val viewModel: PlayerViewModel by viewModels()

    private fun bindNavigationEvents() {
        lifecycleScope.launch {
            // Collection runs only while resumed and is cancelled and restarted across pause and
            // resume, so a navigation is never started from a background activity.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.navigationEvents.collect { event ->
                    when (event) {
                        is PlayerViewModel.Event.Navigate -> {
                            RuutuActivity.start(this@RuutuPlayerActivity, event.target)
                            // Finishing removes the player from the back stack, so Back from the
                            // browsing screen does not return here.
                            finish()
                        }
                    }
                }
            }
        }
    }

    private fun handleAction(action: PlayerActivityAction) {
        when (action) {
            // Going through the dispatcher lets any registered back callbacks run before the
            // default behaviour.
            PlayerActivityAction.Back -> onBackPressedDispatcher.onBackPressed()

            PlayerActivityAction.FullScreen -> Log.w("PlayerActivityAction OnFullScreenPressed not implemented")
        }
    }

    @OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered with this activity as lifecycle owner, so a result from the dialog shown in
        // openPaywall is delivered once the activity is at least started, including after
        // recreation.
        supportFragmentManager.setFragmentResultListener(
            "PAYWALL_FRAGMENT_RESULT_KEY",
            this,
        ) { requestKey: String, bundle: Bundle ->
            when (requestKey) {
                "PAYWALL_FRAGMENT_RESULT_KEY" -> {
                    // A missing flag reads as false, so a result without it closes the player just
                    // like a negative one.
                    if (bundle.getBoolean("SUB_EXISTS")) {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

                        // From API 33 the typed overload is used; older releases use the untyped
                        // call with a safe cast, so a value of another type yields null.
                        val playbackRequest = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            bundle.getParcelable(
                                "PAYWALL_PLAYBACK_REQUEST_KEY",
                                PlaybackRequest::class.java,
                            )
                        } else {
                            @Suppress("DEPRECATION")
                            bundle.getParcelable<android.os.Parcelable>(
                                "PAYWALL_PLAYBACK_REQUEST_KEY",
                            ) as? PlaybackRequest
                        }

                        // A null request loads nothing, leaving the player in its current state.
                        playbackRequest?.let { request ->
                            viewModel.load(request.contentId, LoadMode.SET)
                        }
                    } else {
                        finish()
                    }
                }
            }
        }


        Log.d("onCreateCreate Compose")
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        configureWindow()
        // Same extra as in onNewIntent; without it nothing is loaded at creation.
        intent?.extras?.getString("player_content_id")?.let { viewModel.load(it, LoadMode.SET) }

        setContent {
            // Hide the system bars in landscape, show them otherwise
            val configuration = LocalConfiguration.current
            // Reading LocalConfiguration ties this branch to the orientation of the current
            // configuration.
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                WindowCompat.getInsetsController(window, window.decorView).hide(WindowInsetsCompat.Type.systemBars())
            } else {
                WindowCompat.getInsetsController(window, window.decorView).show(WindowInsetsCompat.Type.systemBars())
            }
            window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            AppTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background,
                ) {
                    val windowSizeClass = calculateWindowSizeClass(this@RuutuPlayerActivity)
                    val sessionId = SessionIdProvider.sessionId()

                    PlayerContent(
                        sessionId,
                        modifier = Modifier.fillMaxSize(),
                        pridarelEnv,
                        viewModel,
                        windowSizeClass,
                        onAction = ::handleAction,
                    )
                }
            }
        }

        bindNavigationEvents()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A reused activity receives new content ids here instead of through onCreate, and they
        // are loaded with LoadMode.SET exactly as at creation.
        intent?.extras?.getString("player_content_id")?.let {viewModel.load(it, LoadMode.SET)}
    }

    private fun configureWindow() {
        EdgeToEdgeUtils.applyEdgeToEdge(
            window,
            true,
            getColor(android.R.color.transparent),
            getColor(android.R.color.transparent),
        )
        // Bars hidden in landscape can be revealed temporarily by a swipe and then hide again.
        WindowCompat
            .getInsetsController(window, window.decorView)
            .setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE)
    }

    companion object

    override fun openPaywall(id: String) {
        // Portrait while the paywall is shown; the result listener switches back to landscape only
        // when SUB_EXISTS is true.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        val playbackRequest =
            PlaybackRequest(contentType = PlaybackRequest.ContentType.VIDEO, contentId = id)
        PaywallDialogFragment.newInstance(playbackRequest).show(supportFragmentManager, "paywall")
    }
}
