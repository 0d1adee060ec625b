package fi.pridarel.ruutu2

import analytics.AnalyticsPreferences
import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import androidx.work.impl.WorkManagerImpl
import app.backend.BackendProfiles.Environment
import com.bumptech.glide.Glide
import org.robolectric.Robolectric
import stubs.backend.Backend

/** The manifest's application, pointed at the backend stand-in through the debug menu's Custom environment before it starts. */
class StandInApp : RuutuApplication() {
    override fun onCreate() {
        val custom = Environment.Custom.toString()
        AnalyticsPreferences.setCustomBaseUrl(this, backend.baseUrl())
        AnalyticsPreferences.setOverallBackendPreference(this, custom)
        AnalyticsPreferences.setCapiBackendPreference(this, custom)
        AnalyticsPreferences.setStructureApiBackendPreference(this, custom)
        AnalyticsPreferences.setMccBackendPreference(this, custom)
        AnalyticsPreferences.setGatlingBackendPreference(this, custom)
        AnalyticsPreferences.setTntBackendPreference(this, custom)
        AnalyticsPreferences.setLoginApisBackendPreference(this, custom)
        // Android always has a default handler, which Crashlytics hands crashes on to; without one it exits the VM.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }
        // Android starts the app in a new process, while Robolectric keeps the statics of the test before: the
        // process-wide instances of androidx.startup, WorkManager and the process lifecycle start afresh here.
        fun reset(type: Class<*>, field: String, value: Any?, on: Any? = null) = type.getDeclaredField(field).run { isAccessible = true; set(on, value) }
        reset(AppInitializer::class.java, "sInstance", null)
        reset(WorkManagerImpl::class.java, "sDelegatedInstance", null)
        reset(WorkManagerImpl::class.java, "sDefaultInstance", null)
        val process = ProcessLifecycleOwner.get()
        mapOf("startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true, "registry" to LifecycleRegistry(process))
            .forEach { (field, value) -> reset(ProcessLifecycleOwner::class.java, field, value, process) }
        // Android names the process after the package when the manifest names none (WorkManager runs work in that process only).
        applicationInfo.processName = packageName
        // Android creates the manifest's content providers before Application.onCreate; Robolectric leaves that to the test.
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers.orEmpty().forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
        super.onCreate()
    }

    // Android ends the app's image loads with its process. Robolectric ends only the test: a load left running would
    // hand its image to the main thread while the next test is being set up, before that test's app exists.
    override fun onTerminate() {
        Glide.tearDown()
        super.onTerminate()
    }

    companion object {
        val backend: Backend by lazy { Backend(0, Backend.defaultDataDir()).start() }
    }
}
