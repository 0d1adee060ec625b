/*
 * Checks that choosing the Custom backend environment rebuilds the backend profile from a stored
 * base URL.
 */
package analytics

import app.backend.BackendProfiles
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AnalyticsPreferencesTest {
    @Test
    fun customServiceIsBuiltAgainstTheStoredBaseUrl() {
        val context = RuntimeEnvironment.getApplication()
        val production = BackendProfiles.createBackendProfile(BackendProfiles.Variant.Ruutu)
        AnalyticsPreferences.setCustomBaseUrl(context, "http://localhost:8080/")

        AnalyticsPreferences.setCapiBackendPreference(context, BackendProfiles.Environment.Custom.toString())
        val profile = AnalyticsPreferences.backendProfile(context, production)

        assertEquals("http://localhost:8080/capi/", profile.componentApiUrl)
        assertEquals(production.copy(componentApiUrl = profile.componentApiUrl), profile)
    }
}
