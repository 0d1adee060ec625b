package app.analytics

import android.content.Context
import android.os.Bundle
import app.backend.BackendProfiles
import app.logger.ClientType
import app.logger.LoggerService
import com.google.firebase.analytics.FirebaseAnalytics
import app.auth.PreferenceSessionStore
import fi.pridarel.core.authentication.AuthStateStore
import fk.AppEnvironment
import fk.BaseAnalyticsTracker
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import retrofit2.Retrofit

/** Test shadow of Firebase Analytics that records the logged events. */
@Implements(FirebaseAnalytics::class)
class RecordingFirebaseAnalytics {
    @Implementation fun logEvent(name: String, params: Bundle?) { events += name to params!! }
    @Implementation fun setAnalyticsCollectionEnabled(enabled: Boolean) {}

    companion object {
        val events = mutableListOf<Pair<String, Bundle>>()

        @JvmStatic @Implementation
        fun getInstance(context: Context): FirebaseAnalytics = Shadow.newInstanceOf(FirebaseAnalytics::class.java)

        /** Starts Analytics the way RuutuApplication2.initialize does, with a signed-out tracker. */
        fun initAnalytics(context: Context) {
            events.clear()
            shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionName = "1.0"
            val session = PreferenceSessionStore(context.getSharedPreferences("session", Context.MODE_PRIVATE))
            val options = object : AppEnvironment(context, session) {
                override val model = ""; override val brand = ""; override val platform = ""; override val language = ""
                override val country = ""; override val region = ""; override val networkOperator = ""; override val deviceName = ""
                override val isLoggedIn = false; override val userId = ""; override val isMobileWeb = false
                override val consentSettings = ClientType.AndroidRuutu; override val appKey = ""; override val serviceName = "ruutu"
                override val siteId = ""; override val siteName = ""; override val environment = ""; override val isLiveStream = false
                override fun isTabletDevice(context: Context) = false
                override fun setEnabled(enabled: Boolean) { trackingEnabled = enabled }
            }
            val api = Retrofit.Builder().baseUrl("http://localhost/").build().create(LoggerService::class.java)
            Analytics.init(context, object : BaseAnalyticsTracker(options, AuthStateStore(session, context),
                BackendProfiles.createBackendProfile(BackendProfiles.Variant.Ruutu), api) {
                override val isLiveStream = false
            })
        }
    }
}
