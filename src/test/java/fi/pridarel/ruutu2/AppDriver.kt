package fi.pridarel.ruutu2

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.briveria.BriveRiaApi
import app.identity.AuthenticationRepositoryModule
import app.identity.IdentityApiModule
import com.google.gson.Gson
import java.time.Duration
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** What the tests do in place of the user and the device when they drive the started app (StandInApp). */
object AppDriver {
    /** Idles the main looper, [step] at a time, until what() gives a value (the stand-in answers on its own threads). */
    fun <T> waitFor(step: Duration = Duration.ofMillis(100), what: () -> T?): T {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(step)
            what()?.let { return it }
            Thread.sleep(100)
        }
        throw AssertionError("timed out")
    }

    fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    fun texts(view: View): List<String> = views(view).filterIsInstance<TextView>().map { it.text.toString() }

    /** The first card of the row under this header, the view a tap goes to, or null until it shows (carousel cards show no title; a row lower on the page may lie outside the screen). */
    fun firstCard(root: View?, row: String): View? = root?.let { views(it) }?.firstOrNull { it is TextView && it.text.toString() == row }
        ?.let { header -> generateSequence(header) { it.parent as? View }.firstNotNullOfOrNull { views(it).filterIsInstance<RecyclerView>().firstOrNull() } }
        ?.getChildAt(0)

    /** Online, as a phone is: the rights gate asks the device API only when the network has internet, WorkManager runs work when it is connected and validated. */
    fun goOnline() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
    }

    /** Signs in at the stand-in with the app's own authentication repository, as the login screen's form does. */
    fun logIn(email: String = "testi@example.com", password: String = "salasana1") {
        val env = RuutuApplication.getEnv().pridarelEnv
        val http = OkHttpClient()
        val briveRia = Retrofit.Builder().baseUrl(env.getBackendProfile().briveRiaApiUrl).client(http)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create())
            .build().create(BriveRiaApi::class.java)
        runBlocking {
            AuthenticationRepositoryModule.createAuthenticationRepository(IdentityApiModule.createIdentityApiV2(http, Gson(), env), briveRia, env)
                .login(email, password)
        }
    }
}
