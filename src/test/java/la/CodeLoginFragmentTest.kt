package la

import fi.pridarel.ruutu2.AppDriver.texts
import fi.pridarel.ruutu2.AppDriver.waitFor
import accounts.AuthService
import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.auth2.ActivationApi
import authrepo.AuthRepository
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import fi.pridarel.core.briveria.TokenResponse
import io.reactivex.Single
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import stubs.backend.Backend
import java.lang.reflect.Proxy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = CodeLoginFragmentTest.App::class)
class CodeLoginFragmentTest {
    /** The identity API of the backend stand-in; the repository records the session it is asked to start. */
    class App : Application(), GeneratedComponentManager<Any> {
        val backend: Backend = Backend(0, Backend.defaultDataDir()).start()
        val retrofit: Retrofit = Retrofit.Builder().baseUrl(backend.baseUrl() + "fenravo/")
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build()
        val sessions = mutableListOf<TokenResponse>()

        override fun generatedComponent(): Any = object : GeneratedComponent, CodeLoginFragment.Dependencies {
            override fun activationApi(): ActivationApi = retrofit.create(ActivationApi::class.java)
            override fun authRepository() = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AuthRepository::class.java)) { _, _, args ->
                @Suppress("UNCHECKED_CAST")
                sessions += (args[0] as Single<TokenResponse>).blockingGet()
            } as AuthRepository
        }
    }

    private val app = RuntimeEnvironment.getApplication() as App

    @After
    fun close() = app.backend.close()

    @Test
    fun codeActivatedOnAPhoneSignsTheTvIn() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = CodeLoginFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val code = waitFor(Duration.ofSeconds(1)) { texts(fragment.requireView()).first().ifEmpty { null } }

        val phone = app.retrofit.create(AuthService::class.java)
            .login(mapOf("username" to "testi@example.com", "password" to "salasana1")).blockingGet()
        app.retrofit.create(ActivationApi::class.java).activate("Bearer ${phone.accessToken}", code).blockingAwait()

        assertEquals(1, waitFor(Duration.ofSeconds(1)) { app.sessions.takeIf { it.isNotEmpty() } }.size)
    }
}
