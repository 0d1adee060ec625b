/*
 * Runs the login screen and reports the outcome to the activity that started it, carrying an
 * optional programme through the flow. onCreate restores that programme, wires back handling and
 * listens for the notification rationale result, and setUpContent renders the login UI. A
 * successful login goes through a notification permission check before finishing with code 30; a
 * cancel finishes with code 10, and back finishes without setting a result.
 */
package fi.pridarel.ruutu2.views.auth

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.ui.Modifier
import app.analytics.Analytics
import app.analytics.AnalyticsEvent
import auth.LoginAnalytics
import com.thirdpresence.ruutu.R
import fk.BaseAnalyticsTracker as NelonenEnv
import fi.pridarel.authentication.views.sacu.SacuLogin
import fi.pridarel.ruutu2.ui.theme.AppTheme
import fi.pridarel.ruutu2.views.notifications.rationale.NotificationsRationaleFragment
import javax.inject.Inject
import app.permission.PermissionResult
import app.permission.PermissionChecker as Permissions
import app.video.Programme as Playable
import fi.pridarel.ruutu2.RuutuApplication
import io.reactivex.Observable
import y6.LoginPresentation
import z6.LoginScreen

open class AuthActivity : AuthActivityBase() {

    @Inject lateinit var pridarelEnv: NelonenEnv
    @Inject lateinit var permissions: Permissions

    /**
     * Null when neither the launch intent nor saved state holds it, in which case the result
     * intent carries no "playable" extra.
     */
    private var playable: Playable? = null
    /**
     * Only phones are locked; tablets keep their current orientation.
     */
    fun applyOrientation() {
        if (!pridarelEnv.getOptions().isTablet) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Orientation is locked only before Android 8
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            applyOrientation()
        }

        // Saved state is read first and intent extras second, so when both hold a programme the
        // launch intent's value wins.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("playable")) {
                // The cast throws if the stored value is not a Playable.
                playable = savedInstanceState.get("playable") as Playable
            }
        }

        val extras = intent?.extras
        if (extras != null) {
            if (extras.containsKey("playable")) {
                playable = extras.get("playable") as Playable
            }
        }

        LoginAnalytics.trackLoginStart()

        // Finishes without calling setResult, so the caller receives the platform default
        // RESULT_CANCELED rather than code 10 from cancel.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Analytics.logEventWithPayload(AnalyticsEvent.LOGIN_SKIP)
                this@AuthActivity.finish()
            }
        })

        // The bundle is ignored, so any result posted under this key finishes as a success with
        // code 30.
        supportFragmentManager.setFragmentResultListener("NOTIFICATIONS_REQUEST", this) { _, bundle ->
            setResultAndFinish(true)
        }
    }

    override fun setUpContent() {
        setContent {
            AppTheme {
                Scaffold(
                    modifier = Modifier.fillMaxHeight(),
                    topBar = {
                        TopAppBar(
                            title = {},
                            navigationIcon = {
                                IconButton(onClick = { onBackPressedDispatcher.onBackPressed() }) {
                                    Icon(
                                        imageVector = Icons.Filled.ArrowBack,
                                        contentDescription = getString(R.string.back_icon_description)
                                    )
                                }
                            },
                            backgroundColor = MaterialTheme.colors.background,
                        )
                    }
                ) {
                    // Success does not finish directly, because the notification permission may
                    // still need a rationale first.
                    SacuLogin(
                        logInSuccessful = { continueAfterPermission() },
                        logInCancelled = { cancel() },
                    )
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written before super so the programme survives recreation and is restored in onCreate.
        playable?.let { outState.putSerializable("playable", it) }

        super.onSaveInstanceState(outState)
    }

    private fun setResultAndFinish(resultCode: Boolean) {
        // The programme goes back in the result intent so the caller can resume it. For example, a
        // success with a saved programme returns code 30 with the "playable" extra.
        val result = Intent()
        playable?.let { result.putExtra("playable", it) }
        if (resultCode) {
            setResult(30, result)
        } else {
            setResult(10, result)
        }
        finish()
    }

    private fun cancel() {
        setResultAndFinish(false)
    }

    private fun continueAfterPermission() {
        checkNotificationPermission()
    }

    private fun checkNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices finish as
        // a success at once.
        if (Build.VERSION.SDK_INT < 33) {
            setResultAndFinish(true)
            return
        }

        when (permissions.checkPermission(Manifest.permission.POST_NOTIFICATIONS)) {
            is PermissionResult.Denied -> {
                val rationale = NotificationsRationaleFragment()
                // The activity stays open here; it finishes only when the rationale posts
                // NOTIFICATIONS_REQUEST.
                rationale.show(supportFragmentManager, NotificationsRationaleFragment.tag)
                // Wait for user to accept the rationale dialog
            }

            // Any other result matches else and does nothing, which leaves the activity open.
            PermissionResult.Granted -> {
                setResultAndFinish(true)
            }
            else -> {}
        }
    }

    companion object Launcher {
        /** The texts of the login prompt, which the TV shows over its login screens. */
        fun forceLoginEvents(): Observable<LoginPresentation> = RuutuApplication.instance.let {
            Observable.just(LoginPresentation(it.getString(R.string.login_required_message), false, it.getString(R.string.app_name)))
        }

        /**
         * Any non-null screen counts as an auth destination, whatever its value.
         */
        fun isAuthDestination(destination: LoginScreen?) = destination != null

        fun start(activity: Activity) {
            val intent = Intent(activity, AuthActivity::class.java)
            // If an AuthActivity is already in the task, the activities above it are cleared
            // rather than a second login screen being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // The caller's result handler sees request code 10, together with result code 30, 10
            // or the back default.
            activity.startActivityForResult(intent, 10)
        }
    }
}
