/*
 * Hilt module installed in the singleton component that wires the app's repositories, auth storage
 * and API clients. The hub is the singleton BaseAnalyticsTracker from providePridarelEnv. Most
 * providers read options such as region, siteId, networkOperator or serviceName from it, or its
 * shared account, so those values are fixed when each object is constructed. Only the tracker and
 * the preferences DataStore are scoped as singletons. Every other provider runs again for each
 * injection and returns a new instance. AuthSession storage is picked at provision time, depending
 * on whether the device keystore passes an AES256-GCM test.
 */
package fi.pridarel.ruutu2.di

import analytics.AnalyticsPreferences
import fi.pridarel.core.authentication.AuthStateStore
import fk.BaseAnalyticsTracker
import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.room.Room
import app.auth.DefaultAuthService
import app.auth.PreferenceSessionStore
import app.auth.SecureAuthStorage
import app.auth.SessionRefresher
import app.backend.BackendProfile
import app.backend.BackendProfiles
import app.browsing.ScreenTracker
import app.checkout.CheckoutRepository
import com.google.gson.Gson
import app.content.model.MccApi
import app.content.model.MediaRepository
import androidx.security.crypto.MasterKey
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import dealerv1.MeldeZoV1
import meldezo.MeldeZo
import fi.pridarel.browsing.bookmark.BookmarkRepository
import fi.pridarel.browsing.componentapi.api.ComponentApi
import fi.pridarel.browsing.componentapi.api.ComponentApiRepository
import fi.pridarel.browsing.domain.usecase.ContainerContentUseCase
import fi.pridarel.browsing.structure.StructureApiRepository
import fi.pridarel.core.authentication.AuthSession
import fi.pridarel.core.authentication.AuthenticationHelper
import fi.pridarel.core.authentication.ReAuthenticator
import fi.pridarel.core.cos.api.DynamicGatlingApiRepository
import fi.pridarel.core.opal.api.OpalApi
import fi.pridarel.core.opal.api.OpalApiRepository
import fi.pridarel.ruutu2.common.notifications.DeviceRegistration
import fi.pridarel.ruutu2.domain.mapping.ComponentMapper
import fi.pridarel.ruutu2.domain.usecase.RuutuDataEnricher
import fi.pridarel.ruutu2.repository.SportsGuideStateRepository
import fi.pridarel.ruutu2.repository.VideoHistoryRepository
import fi.pridarel.ruutu2.repository.searchsuggestion.SearchSuggestionDatabase
import history.HistoryApi
import app.auth2.ActivationApi
import java.security.GeneralSecurityException
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import logging.Log2
import app.logger.LoggerService
import app.logging2.logAuthError
import app.logo.LogoApi
import mappers.RowMapper
import mediaapi.ApiKeyApi
import mediaapi.AppConfigApi
import app.briveria.BriveRiaApi
import app.briveria.OvpTokenRefresher
import app.analytics.ActivityListener
import app.analytics.ApiKeys
import playback.DeviceTokenApi
import playback.PlaybackRightsManager
import ruutu.player.AppSession
import ruutu.player.RuutuEnvOptions
import app.security.KeyStoreTester
import startup.LogoLoader
import surf.SurfApi
import surf.SurfRepository
import tnt.TntApi

@Module
@InstallIn(SingletonComponent::class)
class AppModule {

    /**
     * Builds the shared tracker as an AppSession. useProdAPIKeys picks production or staging API
     * keys, and loginAPIsEnv is passed either way, so a profile with useProdAPIKeys true and some
     * env gets ApiKeys.fromProduction(context, env). The same AuthSession goes both into the
     * options and into the AuthStateStore. Because the method is a singleton, every consumer sees
     * one options object and one account.
     */
    @Provides
    @Singleton
    fun providePridarelEnv(
        @ApplicationContext applicationContext: Context,
        analyticsApi: LoggerService,
        backendProfile: BackendProfile,
        authenticationDeviceStorage: AuthSession,
    ): BaseAnalyticsTracker {
        val keys =
            if (backendProfile.useProdAPIKeys) {
                ApiKeys.fromProduction(applicationContext, backendProfile.loginAPIsEnv)
            } else {
                ApiKeys.fromStaging(applicationContext, backendProfile.loginAPIsEnv)
            }
        val options = RuutuEnvOptions(keys, applicationContext, authenticationDeviceStorage)
        return AppSession(
            options,
            AuthStateStore(authenticationDeviceStorage, applicationContext),
            backendProfile,
            analyticsApi,
        )
    }

    /**
     * Unscoped, so each injection reads the profile again from AnalyticsPreferences, passing a
     * newly built Ruutu-variant profile as the second argument.
     */
    @Provides
    fun provideBackendProfile(
        @ApplicationContext applicationContext: Context,
    ): BackendProfile {
        return AnalyticsPreferences.backendProfile(applicationContext, BackendProfiles.createBackendProfile(BackendProfiles.Variant.Ruutu))
    }

    /**
     * networkOperator and serviceName are copied from the tracker's options when the refresher is
     * built, not looked up again later.
     */
    @Provides
    fun providePlaybackAuthRepository(
        briveRiaApi: BriveRiaApi,
        pridarelEnv: BaseAnalyticsTracker,
    ): OvpTokenRefresher =
        OvpTokenRefresher(briveRiaApi, pridarelEnv.getOptions().networkOperator, pridarelEnv.getOptions().serviceName)

    /**
     * The region is read once from the tracker's options and stays fixed for this repository
     * instance.
     */
    @Provides
    fun provideOpalRepository(
        opalApi: OpalApi,
        pridarelEnv: BaseAnalyticsTracker,
    ): OpalApiRepository = OpalApiRepository(opalApi, pridarelEnv.getOptions().region)

    /**
     * Singleton because DataStore allows only one active instance per file; a second instance on
     * USER_PREFERENCES would fail. If the file is corrupt, the handler replaces its contents with
     * empty preferences, so reads fall back to defaults instead of throwing.
     */
    @Provides
    @Singleton
    fun provideUserPreferencesDataStore(
        @ApplicationContext appContext: Context,
    ): DataStore<Preferences> =
        PreferenceDataStoreFactory.create(
            corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
            produceFile = { appContext.preferencesDataStoreFile("USER_PREFERENCES") },
        )

    /**
     * Unscoped, so each repository that asks for it gets its own AuthenticationHelper.
     */
    @Provides
    fun provideReAuthenticationProvider(): AuthenticationHelper = AuthenticationHelper()

    @Provides
    fun provideAuthenticationRepository(
        mobileIdentityApi: ActivationApi,
        briveRiaApi: BriveRiaApi,
        pridarelEnv: BaseAnalyticsTracker,
    ): DefaultAuthService = DefaultAuthService(mobileIdentityApi, briveRiaApi, pridarelEnv)

    /**
     * The account comes from the shared tracker, so a refresh updates the same auth state that
     * other repositories read through pridarelEnv.account.
     */
    @Provides
    fun provideAuthenticationService(
        pridarelEnv: BaseAnalyticsTracker,
        authenticationDeviceStorage: AuthSession,
        briveRiaRepository: OvpTokenRefresher,
        authenticationRepository: DefaultAuthService,
    ): ReAuthenticator =
        SessionRefresher(
            pridarelEnv.getAccount(),
            authenticationDeviceStorage,
            briveRiaRepository,
            authenticationRepository,
        )

    /**
     * Receives the whole tracker rather than single option values, so it can read current options
     * and account state itself.
     */
    @Provides
    fun provideMccRepository(
        mccApi: MccApi,
        reAuthenticationProvider: AuthenticationHelper,
        gson: Gson,
        pridarelEnv: BaseAnalyticsTracker,
    ): MediaRepository = MediaRepository(mccApi, reAuthenticationProvider, gson, pridarelEnv)

    @Provides
    fun provideMapper(): RowMapper = ComponentMapper()

    @Provides
    fun provideContentUseCase(
        sportsGuideStateRepository: SportsGuideStateRepository,
        bookmarkRepository: BookmarkRepository,
        contentHistoryRepository: VideoHistoryRepository,
        tntRepository: DeviceRegistration,
        @DefaultDispatcher defaultDispatcher: CoroutineDispatcher,
    ): ContainerContentUseCase =
        RuutuDataEnricher(
            sportsGuideStateRepository,
            bookmarkRepository,
            contentHistoryRepository,
            tntRepository,
            defaultDispatcher,
        )

    /**
     * Binds ActivityListener to a new ScreenTracker on every injection.
     */
    @Provides
    fun provideDefaultCache(): ActivityListener = ScreenTracker()

    /**
     * With fallbackToDestructiveMigration, a schema version change that has no migration drops and
     * recreates the tables, so stored search suggestions are lost instead of the app crashing.
     */
    @Provides
    fun provideSearchSuggestionDatabase(
        @ApplicationContext applicationContext: Context,
    ): SearchSuggestionDatabase =
        Room.databaseBuilder(
            applicationContext,
            SearchSuggestionDatabase::class.java,
            "pridarel-ruutu-search-suggestions",
        ).fallbackToDestructiveMigration().build()

    @Provides
    fun provideStructureRepository(structureApi: AppConfigApi): StructureApiRepository =
        StructureApiRepository(structureApi)

    /**
     * Besides the apiKey taken from the options' model value, the repository gets both the backend
     * profile and the tracker itself.
     */
    @Provides
    fun provideCosApi(
        dynamicGatlingApi: ApiKeyApi,
        pridarelEnv: BaseAnalyticsTracker,
    ): DynamicGatlingApiRepository =
        DynamicGatlingApiRepository(
            apiKey = pridarelEnv.getOptions().model,
            dynamicGatlingApi = dynamicGatlingApi,
            profile = pridarelEnv.getBackendProfile(),
            pridarelEnv = pridarelEnv,
        )

    @Provides
    fun provideLogoRepository(
        logoApi: LogoApi,
        @ApplicationContext applicationContext: Context,
        gson: Gson,
    ): LogoLoader =
        LogoLoader(
            logoApi = logoApi,
            context = applicationContext,
            GSON = gson,
        )

    /**
     * The tracker is passed first, ahead of the API, as SurfRepository's constructor expects.
     */
    @Provides
    fun provideSurfRepository(
        surfApi: SurfApi,
        pridarelEnv: BaseAnalyticsTracker,
    ): SurfRepository {
        return SurfRepository(
            pridarelEnv,
            surfApi,
        )
    }

    @Provides
    fun provideTntRepository(
        tntApi: TntApi,
        pridarelEnv: BaseAnalyticsTracker,
        reAuthenticationProvider: AuthenticationHelper,
    ): DeviceRegistration {
        return DeviceRegistration(
            pridarelEnv,
            tntApi,
            reAuthenticationProvider,
        )
    }

    @Provides
    fun provideHistoryRepository(
        historyApiV2: HistoryApi,
        pridarelEnv: BaseAnalyticsTracker,
        reAuthenticationProvider: AuthenticationHelper,
    ): VideoHistoryRepository =
        VideoHistoryRepository(
            pridarelEnv,
            reAuthenticationProvider,
            historyApiV2,
        )

    /**
     * Runs on every injection. If the AES256_GCM key scheme test passes, encrypted
     * SecureAuthStorage is used. If that test fails, or creating the encrypted storage throws
     * GeneralSecurityException, the plain PreferenceSessionStore is returned and the fallback is
     * logged. Other exception types are not caught and propagate to the injector.
     */
    @Provides
    fun provideAuthenticationDeviceStorage(
        @ApplicationContext applicationContext: Context,
    ): AuthSession =
        if (KeyStoreTester.testKeyScheme(
                MasterKey.KeyScheme.AES256_GCM,
                applicationContext,
            )
        ) {
            try {
                SecureAuthStorage(applicationContext).also {
                    // Logs only whether a stored token is non-empty, never the token value.
                    Log2.info("User is logged in: ${it.getStoredToken().isNotEmpty()}")
                    // Once encrypted storage is in use, the unencrypted store is cleared so its
                    // old session data does not stay beside the encrypted copy. A failure here is
                    // inside the same try and also leads to the unencrypted fallback.
                    PreferenceSessionStore(applicationContext).clear()
                }
            } catch (exception: GeneralSecurityException) {
                Log2.logAuthError(exception, "Security error while creating encryptedAuthenticationStorage, falling back to unencrypted")
                PreferenceSessionStore(applicationContext)
            }
        } else {
            Log2.logAuthError(message = "TestKeyStore trust test failed, falling back to unencrypted storage")
            PreferenceSessionStore(applicationContext)
        }

    @Provides
    fun provideDeviceRepository(
        deviceApi: DeviceTokenApi,
        pridarelEnv: BaseAnalyticsTracker,
        reAuthenticationProvider: AuthenticationHelper,
        gson: Gson,
        @ApplicationContext applicationContext: Context,
    ): PlaybackRightsManager {
        // The user agent is computed once per provision and passed as a fixed string.
        val userAgent = UserAgentProvider.userAgent()
        return PlaybackRightsManager(
            deviceApi,
            reAuthenticationProvider,
            pridarelEnv,
            userAgent,
            { NetworkUtils.isNetworkConnected(applicationContext) },
            gson,
            "ruutu",
            applicationContext,
            pridarelEnv,
        )
    }

    /**
     * Built from the tracker's siteId and shared account together with both MeldeZo API versions.
     */
    @Provides
    fun provideDealerRepository(
        meldeZoV1: MeldeZoV1,
        meldeZoV2: MeldeZo,
        pridarelEnv: BaseAnalyticsTracker,
        reAuthenticationProvider: AuthenticationHelper,
        capiRepository: ComponentApiRepository,
        gson: Gson,
    ): CheckoutRepository {
        return CheckoutRepository(
            pridarelEnv.getOptions().siteId,
            pridarelEnv.getAccount(),
            reAuthenticationProvider,
            meldeZoV1,
            meldeZoV2,
            gson,
        )
    }

    /**
     * Uses the fixed client "android-capi" and app "ruutu" identifiers, with account state from
     * the shared tracker.
     */
    @Provides
    fun provideComponentApi(
        componentApi: ComponentApi,
        pridarelEnv: BaseAnalyticsTracker,
        reAuthenticationProvider: AuthenticationHelper,
    ): ComponentApiRepository =
        ComponentApiRepository(
            componentApi = componentApi,
            client = "android-capi",
            app = "ruutu",
            accountState = pridarelEnv.getAccount(),
            reAuthenticationProvider = reAuthenticationProvider,
        )
}
