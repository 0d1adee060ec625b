package fi.pridarel.ruutu2.repository

import app.analytics.ApiKeys
import app.auth.DefaultAuthService
import app.auth.PreferenceSessionStore
import app.auth.SessionRefresher
import app.backend.BackendProfiles
import app.briveria.BriveRiaApi
import app.briveria.OvpTokenRefresher
import app.identity.AuthenticationRepositoryModule
import app.identity.IdentityApiModule
import app.logger.LoggerService
import com.google.gson.Gson
import fi.pridarel.browsing.bookmark.BookmarkRepository
import fi.pridarel.browsing.componentapi.domain.CapiItemType
import fi.pridarel.core.authentication.AuthStateStore
import fi.pridarel.core.authentication.AuthenticationHelper
import fi.pridarel.core.history.HistoryItemType
import fi.pridarel.ruutu2.di.NetworkModule
import fi.pridarel.ruutu2.domain.usecase.FavoriteUseCases
import fi.pridarel.ruutu2.domain.usecase.FavoriteUseCases.FavoriteResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import modules.ApiModule
import modules.DatabaseModule
import network.TokenApiFactory
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import ruutu.player.AppSession
import ruutu.player.RuutuEnvOptions
import stubs.backend.Backend

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HistoryAndFavouritesTest {
    private val backend = Backend(0, Backend.defaultDataDir()).start()
    private val url = backend.baseUrl()
    private val context = RuntimeEnvironment.getApplication().apply {
        shadowOf(packageManager).getInternalMutablePackageInfo(packageName).versionName = "1.0"
    }
    private val session = PreferenceSessionStore(context)
    private val account = AuthStateStore(session, context)
    private val profile = BackendProfiles.createBackendProfile(BackendProfiles.Variant.Ruutu)
        .copy(fenravoApiUrl = url + "fenravo/", historyApiUrl = url + "history/", bookmarkApiUrl = url + "bookmark/")
    private val env = AppSession(RuutuEnvOptions(ApiKeys("", "", "", "", "", "op"), context, session), account, profile,
        Retrofit.Builder().baseUrl(url).build().create(LoggerService::class.java))
    private val http = OkHttpClient()
    private val briveRiaApi = Retrofit.Builder().baseUrl(url + "auth/").client(http)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create())
        .build().create(BriveRiaApi::class.java)
    private val helper = AuthenticationHelper().apply {
        setReAuthenticator(SessionRefresher(account, session, OvpTokenRefresher(briveRiaApi, "op", "ruutu"),
            DefaultAuthService(IdentityApiModule.createIdentityApi(http, Gson(), env), briveRiaApi, env)))
    }

    @Before
    fun logIn() = runBlocking {
        AuthenticationRepositoryModule.createAuthenticationRepository(
            IdentityApiModule.createIdentityApiV2(http, Gson(), env), briveRiaApi, env
        ).login("testi@example.com", "salasana1")
    }

    @After
    fun close() = backend.close()

    @Test
    fun trackedProgressIsReadBackAsTheResumePosition() {
        val history = VideoHistoryRepository(env, helper, TokenApiFactory.provide(http, NetworkModule.provideGson(), env))
        history.connect()

        history.trackPlayback(1001, 101, 1_500_000, 95_700)

        assertEquals(95_000L to false, history.getResumePosition(1001, HistoryItemType.VIDEO).blockingFirst())
        val loaded = history.getHistoryStateFlow().blockingFirst() as HistoryState.Loaded
        assertEquals(95_000L, loaded.items.single { it.contentId == "1001" }.watchedMs)
    }

    @Test
    fun favouriteIsAddedThenRemoved() = runBlocking(Dispatchers.IO) {
        val db = DatabaseModule().let { it.provideBookmarkDao(it.provideDatabase(context)) }
        val bookmarks = BookmarkRepository(env, ApiModule.provideBookmarkApi(http, NetworkModule.provideGson(), profile), db, helper)
        val favorites = FavoriteUseCases(bookmarks, env)

        assertEquals(FavoriteResult.Success(true), favorites.toggleFavorite("101", CapiItemType.SERIES))
        assertEquals("101", bookmarks.getBookmarks().blockingFirst().single().content.id)

        assertEquals(FavoriteResult.Success(false), favorites.toggleFavorite("101", CapiItemType.SERIES))
        assertTrue(bookmarks.getFavorites("101").isEmpty())
        assertTrue(bookmarks.getBookmarks().blockingFirst().isEmpty())
    }
}
