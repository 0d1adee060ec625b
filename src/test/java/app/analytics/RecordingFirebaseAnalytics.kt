/*
 * Replaces FirebaseAnalytics in Robolectric tests so that logged events and user properties land
 * in shared collections a test can inspect. Here getInstance hands out a plain shadowed instance,
 * and turning collection on or off does nothing. The initAnalytics method clears the event list,
 * then sets up Analytics with a real AppSession built on preference-backed session storage.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import app.backend.BackendProfiles
import app.logger.LoggerService
import com.google.firebase.analytics.FirebaseAnalytics
import app.auth.PreferenceSessionStore
import fi.pridarel.core.authentication.AuthStateStore
import ruutu.player.AppSession
import ruutu.player.RuutuEnvOptions
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import retrofit2.Retrofit

/** Test shadow of Firebase Analytics that records the logged events and the user properties. */
@Implements(FirebaseAnalytics::class)
class RecordingFirebaseAnalytics {
    /**
     * Params must be non-null: a call without a bundle throws here instead of being recorded.
     */
    @Implementation fun logEvent(name: String, params: Bundle?) { events += name to params!! }
    @Implementation fun setUserProperty(name: String, value: String?) { userProperties[name] = value }
    @Implementation fun setAnalyticsCollectionEnabled(enabled: Boolean) {}

    companion object {
        /**
         * These collections are shared by all tests in the process; initAnalytics clears only
         * events, so user properties set by one test remain for the next.
         */
        val events = mutableListOf<Pair<String, Bundle>>()
        val userProperties = mutableMapOf<String, String?>()

        @JvmStatic @Implementation
        fun getInstance(context: Context): FirebaseAnalytics = Shadow.newInstanceOf(FirebaseAnalytics::class.java)

        /** Starts Analytics the way RuutuApplication2.initialize does, with a signed-out tracker. */
        fun initAnalytics(context: Context) {
            events.clear()
            shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionName = "1.0"
            val session = PreferenceSessionStore(context.getSharedPreferences("session", Context.MODE_PRIVATE))
            val options = RuutuEnvOptions(ApiKeys("", "", "", "", "", ""), context, session)
            // A logger client pointed at localhost; creating it sends no request.
            val api = Retrofit.Builder().baseUrl("http://localhost/").build().create(LoggerService::class.java)
            Analytics.init(context, AppSession(options, AuthStateStore(session, context),
                BackendProfiles.createBackendProfile(BackendProfiles.Variant.Ruutu), api))
        }
    }
}
