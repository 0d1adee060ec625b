/*
 * Checks that DynamicGatlingApiRepository reads the filterable sport series from a local Backend.
 * The Ruutu backend profile is copied with its dynamic gatling API URL pointed at the backend's
 * cos/ path. That same profile goes to both the AppSession and the repository, along with a plain
 * Retrofit whose base URL is the backend.
 */
package fi.pridarel.core.cos.api

import android.app.Application
import android.content.Context
import app.analytics.ApiKeys
import app.auth.PreferenceSessionStore
import app.backend.BackendProfiles
import app.logger.LoggerService
import fi.pridarel.core.authentication.AuthStateStore
import kotlinx.coroutines.runBlocking
import mediaapi.ApiKeyApi
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import ruutu.player.AppSession
import ruutu.player.RuutuEnvOptions
import stubs.backend.Backend

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DynamicGatlingApiRepositoryTest {
    @Test
    fun parsesTheSportSeriesListFromCos() {
        val backend = Backend(0, Backend.defaultDataDir()).start()
        // The finally block closes the backend even when the call or an assertion fails.
        try {
            val context: Context = RuntimeEnvironment.getApplication()
            // Gives the package a version name before the AppSession is built from it.
            shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionName = "1.0"
            val session = PreferenceSessionStore(context.getSharedPreferences("session", Context.MODE_PRIVATE))
            val retrofit = Retrofit.Builder().baseUrl(backend.baseUrl()).build()
            val profile = BackendProfiles.createBackendProfile(BackendProfiles.Variant.Ruutu)
                .copy(dynamicGatlingApiUrl = backend.baseUrl() + "cos/")
            val env = AppSession(RuutuEnvOptions(ApiKeys("", "", "", "", "", ""), context, session),
                AuthStateStore(session, context), profile, retrofit.create(LoggerService::class.java))
            val repository = DynamicGatlingApiRepository("key", retrofit.create(ApiKeyApi::class.java), profile, env)

            val series = runBlocking { repository.getFilterableSportSeries() }

            // The backend's data has to hold exactly series 103 and 104, in that order, for the
            // list comparison to pass.
            assertEquals(listOf(103, 104), series.map { it.id })
            assertEquals("Jääkiekon Liiga", series[0].title)
        } finally {
            backend.close()
        }
    }
}
