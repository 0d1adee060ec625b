/*
 * Decides where the app starts after the splash screen. On TV devices it goes straight to the main
 * screen. On other devices it first fetches a consent configuration asynchronously. It shows a
 * consent dialog when that configuration is not empty, and goes on to the main screen once the
 * user continues, when the configuration is empty, or when the fetch fails. navigateToMain passes
 * any VIEW deep link on to the chosen main activity and then finishes the splash.
 */
package fi.pridarel.ruutu2.views.splash

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ProgressBar

import com.thirdpresence.ruutu.R

import logging.ErrorLog

import analytics.AnalyticsSource
import fi.pridarel.ruutu2.RuutuApplication
import fi.pridarel.ruutu2.common.notifications.DeviceRegistration
import fi.pridarel.ruutu2.tvviews.browsing.TvMainActivity
import fi.pridarel.ruutu2.views.browsing.MainActivity

import io.reactivex.android.schedulers.AndroidSchedulers

import javax.inject.Inject

import config.ConfigStore

import fi.pridarel.core.cmp.CmpConsentConfig as CmpConfig
import cmp.CmpDialog
import fi.pridarel.core.cmp.CmpRepository
import kotlinx.coroutines.rx2.rxSingle

class RuutuSplashActivity : BaseSplashActivity() {

    @Inject
    lateinit var pridarelEnv: ConfigStore

    @Inject
    lateinit var cmpRepository: CmpRepository

    @Inject
    lateinit var tntRepository: DeviceRegistration

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as RuutuApplication).ensureInitialized()

        // Android requires window features to be requested before setContentView, otherwise it
        // throws.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)

        setContentView(R.layout.activity_splash_screen)

        if (pridarelEnv.device().isTv()) {
            // Do not check CMP for TV
            navigateToMain()
        } else {
            fetchCmpConfig()
        }
    }

    private fun navigateToMain() {
        if (pridarelEnv.device().isTv()) {
            val goToMainActivity = Intent(this@RuutuSplashActivity, TvMainActivity::class.java)
            // Only a VIEW intent that carries a data URI counts as a deep link; its URI string is
            // forwarded under this key.
            if (intent != null && Intent.ACTION_VIEW == intent.action && intent.data != null) {
                goToMainActivity.putExtra(
                    "Ruutu.Deep_Link_To_Open", intent.data.toString()
                )
            }
            startActivity(goToMainActivity)
        } else {
            val goToMainActivity = Intent(this@RuutuSplashActivity, MainActivity::class.java)
            if (intent != null && Intent.ACTION_VIEW == intent.action && intent.data != null) {
                goToMainActivity.putExtra(
                    "Ruutu.Deep_Link_To_Open", intent.data.toString()
                )
                // Report the notification campaign id to Tnt
                if (intent.hasExtra("TNT_NOTIFICATION_CAMPAIGN_ID")) {
                    intent.getStringExtra("TNT_NOTIFICATION_CAMPAIGN_ID")?.let { notificationCampaignId ->
                        tntRepository.pushNotifications.markAsRead(
                            campaignIds = listOf(notificationCampaignId),
                            analyticsContext = tntRepository.createAnalyticsContext(AnalyticsSource.ALERT)
                        )
                    }
                }
            }
            startActivity(goToMainActivity)
            overridePendingTransition(R.anim.short_fade_in, R.anim.short_fade_out)
        }
        // Finishing removes the splash, so pressing back from the main screen does not return to
        // it.
        finish()
    }

    private fun fetchCmpConfig() {
        val progressIndicator: ProgressBar = findViewById(R.id.progress_indicator)
        progressIndicator.visibility = View.VISIBLE
        // The result is observed on the main thread because both handlers show UI or start
        // activities.
        addDisposable(
            rxSingle { cmpRepository.fetchConfig() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { handleCmpConfig(this@RuutuSplashActivity, it) },
                    { handleCmpError(this@RuutuSplashActivity, it) }
                )
        )
    }

    /**
     * The handlers receive the activity as an argument instead of being members of it.
     */
    private companion object {
        fun handleCmpConfig(activity: RuutuSplashActivity, cmpConfig: CmpConfig) {
            // A config equal to the empty one means there is no consent to ask for, so the dialog
            // is skipped.
            if (cmpConfig == CmpConfig.getEmpty()) {
                activity.navigateToMain()
            } else {
                val dialog = CmpDialog.create(
                    context = activity,
                    config = cmpConfig,
                    configStore = activity.pridarelEnv,
                    shouldCloseAppIfDeclined = true,
                    onContinue = { activity.navigateToMain() },
                    onCancel = {
                        // Set background to black
                        activity.window.decorView.setBackgroundColor(Color.BLACK)
                    }
                )
                dialog.show()
            }
        }

        fun handleCmpError(activity: RuutuSplashActivity, error: Throwable) {
            // A failed fetch does not block startup: the error is logged and the app proceeds as
            // if no consent were needed.
            ErrorLog.log("Failed to fetch cmp config", error)
            activity.navigateToMain()
        }
    }
}
