/*
 * Sets up the application process. On creation it stores itself as a static instance, plants a
 * logging tree chosen by build type, then runs startup. Startup enables RxJava assembly tracking,
 * installs a global Rx error handler, tracks the started player activity through a weak reference,
 * sets a default cookie handler, and prepares the environment's dependencies before observing the
 * process lifecycle. An IOException during startup is logged and rethrown, so launch fails.
 * ensureInitialized runs a second environment setup once, synchronized on the instance.
 */
package fi.pridarel.ruutu2

import app.analytics.ActivityCallbacksAdapter
import android.app.Activity
import androidx.lifecycle.ProcessLifecycleOwner
import cookies.RetryCookieHandler
import app.logging.CrashlyticsTree
import timber.log.Timber.DebugTree
import io.reactivex.plugins.RxJavaPlugins as ErrorHooks
import fi.pridarel.commonutils.saveddata.CommonDataStore
import fi.pridarel.ruutu2.views.BaseCastActivity
import hu.akarnokd.rxjava2.debug.RxJavaAssemblyTracking
import fi.pridarel.commonutils.BuildConfig
import androidx.work.Configuration
import analytics.AnalyticsRepository
import fi.pridarel.video.commonanalytics.AnalyticsWorkerFactory
import okhttp3.OkHttpClient
import logging.Log2
import startup.AppStartup
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.CookieHandler

open class RuutuApplication : RuutuApplicationBase(), Configuration.Provider {

    companion object {

        private val env = RuutuApplication2()
        /**
         * Points at the currently started player activity. It is weak so that holding it does not
         * keep a finished activity in memory.
         */
        var activityRef: WeakReference<Activity>? = null

        @JvmStatic
        lateinit var instance: RuutuApplication
            private set

        @JvmStatic
        fun appComponent(): SearchSuggestionBase = instance.generatedComponent() as SearchSuggestionBase

        fun getEnv(): RuutuApplication2 {
            return env
        }

    }


    lateinit var savedData: CommonDataStore

    // WorkManager starts on demand with this factory, which builds the analytics upload worker.
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(AnalyticsWorkerFactory(AnalyticsRepository(OkHttpClient())))
            .build()
    private var initialized = false
    private fun registerErrorHandler() {
        ErrorHooks.setErrorHandler { Log2.tree.error(it, "Unhandled exception") }
    }

    override fun onCreate() {
        // Assigned before super.onCreate so code reached from there through instance or
        // appComponent finds it set. Reading it earlier throws.
        instance = this
        super.onCreate()
        initLogging()

        try {
            val start = System.currentTimeMillis()
            initialize()
            Log2.tree.info("Application created in ${System.currentTimeMillis() - start} ms")
        } catch (e: IOException) {
            Log2.tree.error(e, "Application initialization failed.")
            // Rethrown unchecked so the app stops rather than running half-configured.
            throw RuntimeException("Application initialization failed. ", e)
        }
    }

    private fun initLogging() {
        val log = Log2.tree
        // Every build type other than debug logs to Crashlytics.
        if (BuildConfig.BUILD_TYPE != "debug") {
            log.plant(CrashlyticsTree())
        } else {
            log.plant(DebugTree())
        }
    }

    private fun isPlayerActivity(activity: Activity): Boolean {
        return activity is BaseCastActivity
    }

    private fun initialize() {
        AppStartup.initialize()
        RxJavaAssemblyTracking.enable()
        registerErrorHandler()

        registerActivityLifecycleCallbacks(object : ActivityCallbacksAdapter() {

            override fun onActivityStarted(activity: Activity) {

                // Only BaseCastActivity instances are tracked. A newly started one replaces any
                // earlier reference.
                if (isPlayerActivity(activity)) {
                    activityRef?.clear()
                    activityRef = null
                    activityRef = WeakReference(activity)
                }
            }

            override fun onActivityDestroyed(activity: Activity) {
                activityRef?.let {
                    if (activity == it.get()) {
                        it.clear()
                        activityRef = null
                    }
                }
            }

            // Stopping clears the reference as well, so activityRef is non-null only between start
            // and stop of the tracked activity.
            override fun onActivityStopped(activity: Activity) {
                activityRef?.let {
                    if (activity == it.get()) {
                        it.clear()
                        activityRef = null
                    }
                }
            }
        })

        CookieHandler.setDefault(RetryCookieHandler(applicationContext))

        getEnv().initDependencies(this.applicationContext)
        // Registered after initDependencies because it reads pridarelEnv from the environment.
        ProcessLifecycleOwner.get().lifecycle.addObserver(RuutuApplicationObserver(getEnv().pridarelEnv))
    }

    @Synchronized fun ensureInitialized() {
        try {
            // The flag is set before env.initialize, so a failure there is logged once and never
            // retried.
            if (!initialized) {
                initialized = true
                val env = getEnv()
                env.initialize(this)
            }
        } catch (e: Exception) {
            Log2.tree.error(e, "Failed to initialize application")
        }
    }

}
