/*
 * Screen that hands its launching intent to LaunchUrlHandler unless it was relaunched from recents
 * history, and clears the shared CompositeDisposable when destroyed.
 */
package fi.pridarel.ruutu.activities

import android.content.Intent
import android.os.Bundle

import base.BaseActivity

import com.thirdpresence.ruutu.R

import logging.AppLogger
import logging.LogTagFactory

import fi.pridarel.ruutu2.views.LaunchUrlHandler

import io.reactivex.disposables.CompositeDisposable

class LaunchUrlActivity : BaseActivity() {

    private val disposables = CompositeDisposable()

    private fun handleLaunchIntent(intent: Intent?) {
        // A history relaunch brings back the old intent, so handling it would repeat an earlier
        // launch URL; a null intent counts as flags 0 and reaches the null check.
        if (((intent?.flags ?: 0) and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            AppLogger.w(LogTagFactory.tag(this), "LaunchUrlActivity launched from history so do not handle launch url")
            return
        }
        intent ?: return
        LaunchUrlHandler.handleLaunchUrl(intent, this, disposables)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launchurl)

        handleLaunchIntent(intent)
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
