/*
 * Fetches a page through ComponentApiRepository from a local Backend and checks that the Gson from
 * NetworkModule splits the component content into CapiV2Component and CapiV2Item objects. The
 * Retrofit client is built with RxJava2 call adapters and that Gson converter, and the backend's
 * base URL plus capi/ is its root.
 */
package fi.pridarel.browsing.componentapi.api

import app.auth.PreferenceSessionStore
import fi.pridarel.browsing.componentapi.domain.CapiV2Component
import fi.pridarel.browsing.componentapi.domain.CapiV2Item
import fi.pridarel.core.authentication.AuthStateStore
import fi.pridarel.core.authentication.AuthenticationHelper
import fi.pridarel.ruutu2.di.NetworkModule
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import stubs.backend.Backend

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ComponentApiRepositoryTest {
    /**
     * JUnit creates a new instance for each test method, so each test starts its own Backend,
     * which stop closes afterwards.
     */
    private val backend = Backend(0, Backend.defaultDataDir()).start()

    @After
    fun stop() = backend.close()

    @Test
    fun pageFromTheStandInIsSplitIntoComponentsAndItemsByTheAppGson() = runBlocking {
        // Built as ApiModule.provideComponentApi builds it, with the Gson of the network module.
        val api = Retrofit.Builder()
            .baseUrl(backend.baseUrl() + "capi/")
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(NetworkModule.provideGson()))
            .build()
            .create(ComponentApi::class.java)
        val app = RuntimeEnvironment.getApplication()
        val repository = ComponentApiRepository(api, "android-capi", "ruutu", AuthStateStore(PreferenceSessionStore(app), app), AuthenticationHelper())

        // runBlocking runs the suspend call on the test thread and returns the parsed page.
        val page = repository.getCapiV2PageSuspend("200", "page", emptyMap())

        // Every item under tabs has to be a nested component, while the first item under series
        // has to be a plain item, so the conversion has to decide item by item.
        assertTrue(page.components.single { it.id == "tabs" }.content.items.all { it is CapiV2Component })
        assertTrue(page.components.single { it.id == "series" }.content.items.first() is CapiV2Item)
    }
}
