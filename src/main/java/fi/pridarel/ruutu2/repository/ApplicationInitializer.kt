/*
 * Runs the app's startup steps as one timed sequence: scheduler setup, reauthentication,
 * identifier refresh, first-launch record, config load and Adobe CDP setup. The tracker and
 * re-authenticator given to the constructor are passed to the steps that need them.
 */
package fi.pridarel.ruutu2.repository

import android.app.Application
import android.os.Looper
import fi.pridarel.core.authentication.ReAuthenticator
import fi.pridarel.core.cmp.AdobeCdpSetup
import fk.BaseAnalyticsTracker
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.android.schedulers.AndroidSchedulers
import app.ads.DeviceIdentifierUpdater
import startup.FirstLaunchRecorder
import startup.ReauthOnLaunch
import logging.Log2 as Log

class ApplicationInitializer(
    private val pridarelEnv: BaseAnalyticsTracker, private val authenticationUtils: ReAuthenticator
) {

    private val loginInitializer = ReauthOnLaunch()
    private val cmpInitializer = AdobeCdpSetup(pridarelEnv)
    private val storageInitializer = DeviceIdentifierUpdater()
    private val cacheInitializer = FirstLaunchRecorder()
    private val appConfigLoader: AppConfigLoader = AppConfigLoader()

    private fun configureRxSchedulers() {
        // Passing true makes the scheduler post asynchronous messages, which are not held behind
        // the looper's sync barriers.
        val mainThreadScheduler = AndroidSchedulers.from(Looper.getMainLooper(), true)
        RxAndroidPlugins.setInitMainThreadSchedulerHandler { mainThreadScheduler }
    }

    /**
     * Only one thread runs the sequence at a time, but a later call repeats every step.
     */
    @Synchronized
    fun initialize(context: Application) {
        val initStartTime = System.currentTimeMillis()

        configureRxSchedulers()
        loginInitializer.reauthenticateIfNeeded(pridarelEnv, authenticationUtils)
        storageInitializer.refreshIdentifiers(context, pridarelEnv)
        cacheInitializer.recordFirstLaunch(context)
        appConfigLoader.loadAppConfig()
        cmpInitializer.initialize(context)
        // The elapsed time covers only synchronous work; the config response arrives after this
        // log.
        Log.info("Application initialized in ${System.currentTimeMillis() - initStartTime} ms")
    }
}
