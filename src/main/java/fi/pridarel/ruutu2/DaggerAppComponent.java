/*
 * Assembles the app's object graph: an application-level component whose 44 bindings are built
 * lazily through an id-switched provider and cached once per component, plus nested retained,
 * activity, ViewModel, fragment and service components that read their parents' cached objects.
 * Callers start at builder(), which needs an ApplicationContextModule; the constructor then wraps
 * every provider field before any accessor, inject method or child builder can run. Child
 * components form a chain: a retained component yields activity components, which yield fragment
 * components and hand out a ViewModel component builder through their ViewModel factory. HTTP
 * clients, interceptors and a few repositories are not cached and are rebuilt at each call, while
 * most APIs and repositories made from them are cached.
 */
package fi.pridarel.ruutu2;

import android.app.Activity;
import android.app.Service;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.gson.Gson;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.modules.ActivityModule_ProvideFragmentActivityFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import accounts.AuthService;
import app.auth2.ActivationApi;
import fk.BaseAnalyticsTracker;
import authrepo.AuthRepository;
import app.backend.BackendProfile;
import bookmarks.BookmarkDao;
import app.checkout.CheckoutRepository;
import dealerv1.MeldeZoV1;
import meldezo.MeldeZo;
import app.auth.DefaultAuthService;
import devicetoken.DeviceTokenApiFactory;
import history.HistoryApi;
import identity.AuthRepositoryFactory;
import identity.IdentityApiFactory;
import identity.IdentityServiceFactory;
import app.analytics.ActivityListener;
import app.logger.LoggerService;
import app.logo.LogoApi;
import app.content.model.MccApi;
import app.content.model.MediaRepository;
import mediaapi.ApiKeyApi;
import mediaapi.AppConfigApi;
import mediaapi.AuthorizedApi;
import mediaapi.AuthorizedRepository;
import modules.BookmarkApiFactory;
import modules.BookmarkDaoFactory;
import modules.DatabaseFactory;
import modules.DatabaseModule;
import modules.PageApiFactory;
import modules.SearchApiFactory;
import modules.SportsApiFactory;
import network.ApiRetrofitFactory;
import network.AuthRetrofitFactory;
import network.BackendApiFactory;
import network.CapiApiFactory;
import network.CoroutineScopeFactory;
import network.MeldeZoFactory;
import network.DetailApiFactory;
import network.DispatcherProvider;
import network.DispatchersFactory;
import network.InterceptorFactory;
import network.PlaybackApiFactory;
import network.PlayerRetrofitFactory;
import network.RefreshRetrofitFactory;
import network.ServiceApiFactory;
import network.SessionApiFactory;
import network.SessionRetrofitFactory;
import network.StreamApiFactory;
import network.TntApiFactory;
import network.TokenApiFactory;
import network.TokenRetrofitFactory;
import app.briveria.BriveRiaApi;
import app.briveria.OvpTokenRefresher;
import app.permission.PermissionChecker;
import playback.DeviceTokenApi;
import playback.PlaybackRightsManager;
import startup.LogoLoader;
import surf.SurfApi;
import surf.SurfRepository;
import tnt.TntApi;
import tntapi.AppApiFactory;

import fi.pridarel.authentication.domain.usecase.LogOutUseCase;
import fi.pridarel.authentication.domain.usecase.SacuUseCases;
import fi.pridarel.authentication.views.sacu.SacuViewModel;
import fi.pridarel.authentication.views.sacu.SacuViewModelKey;
import fi.pridarel.browsing.bookmark.BookmarkApi;
import fi.pridarel.browsing.bookmark.BookmarkRepository;
import fi.pridarel.browsing.componentapi.api.ComponentApi;
import fi.pridarel.browsing.componentapi.api.ComponentApiRepository;
import fi.pridarel.browsing.data.PridarelAppsDatabase;
import fi.pridarel.browsing.domain.usecase.ContainerContentUseCase;
import fi.pridarel.browsing.structure.StructureApiRepository;
import fi.pridarel.commonutils.crashlytics.CrashReportsViewModel;
import fi.pridarel.commonutils.crashlytics.CrashReportsViewModelKey;
import fi.pridarel.commonutils.saveddata.CommonDataStore;
import fi.pridarel.core.authentication.AuthSession;
import fi.pridarel.core.authentication.AuthenticationHelper;
import fi.pridarel.core.authentication.ReAuthenticator;
import fi.pridarel.core.cmp.CmpControllerFactory;
import fi.pridarel.core.cmp.CmpDataSource;
import fi.pridarel.core.cmp.CmpRepository;
import fi.pridarel.core.cmp.CmpRepositoryFactory;
import fi.pridarel.core.cmp.CmpViewModel;
import fi.pridarel.core.cmp.CmpViewModelKey;
import fi.pridarel.core.cos.api.DynamicGatlingApiRepository;
import fi.pridarel.core.opal.api.OpalApi;
import fi.pridarel.core.opal.api.OpalApiRepository;
import fi.pridarel.ruutu2.common.notifications.DeviceRegistration;
import fi.pridarel.ruutu2.common.notifications.NotificationServiceInjector;
import fi.pridarel.ruutu2.common.notifications.TNTHandlerService;
import fi.pridarel.ruutu2.di.SurfRepositoryFactory;
import fi.pridarel.ruutu2.di.AppModule;
import fi.pridarel.ruutu2.di.AuthConfigFactory;
import fi.pridarel.ruutu2.di.AuthServiceFactory;
import fi.pridarel.ruutu2.di.AuthenticatorFactory;
import fi.pridarel.ruutu2.di.PlaybackRightsManagerFactory;
import fi.pridarel.ruutu2.di.BookmarkUseCaseFactory;
import fi.pridarel.ruutu2.di.BrowsingStructureFactory;
import fi.pridarel.ruutu2.di.ComponentApiFactory;
import fi.pridarel.ruutu2.di.ContentRepositoryFactory;
import fi.pridarel.ruutu2.di.ContentSourceFactory;
import fi.pridarel.ruutu2.di.ContextOkHttpClientFactory;
import fi.pridarel.ruutu2.di.CosApiFactory;
import fi.pridarel.ruutu2.di.GsonFactory;
import fi.pridarel.ruutu2.di.NotificationHandlerFactory;
import fi.pridarel.ruutu2.di.OpalApiFactory;
import fi.pridarel.ruutu2.di.PlainOkHttpClientFactory;
import fi.pridarel.ruutu2.di.PreferenceSourceFactory;
import fi.pridarel.ruutu2.di.PreferencesDataStoreFactory;
import fi.pridarel.ruutu2.di.ScheduleFactory;
import fi.pridarel.ruutu2.di.SearchSuggestionDatabaseFactory;
import fi.pridarel.ruutu2.di.ServiceClientFactory;
import fi.pridarel.ruutu2.di.SessionFactory;
import fi.pridarel.ruutu2.di.SessionManagerFactory;
import fi.pridarel.ruutu2.di.SettingsFactory;
import fi.pridarel.ruutu2.di.StorageFactory;
import fi.pridarel.ruutu2.di.TokenOkHttpClientFactory;
import fi.pridarel.ruutu2.di.TrackerFactory;
import fi.pridarel.browsing.domain.usecase.BrowsingUseCases;
import fi.pridarel.ruutu2.domain.usecase.FavoriteUseCases;
import fi.pridarel.ruutu2.domain.usecase.MenuUseCases;
import fi.pridarel.ruutu2.domain.usecase.NavigationUseCase;
import fi.pridarel.ruutu2.domain.usecase.SeriesNotificationUseCase;
import fi.pridarel.ruutu2.domain.usecase.SportsFilterUseCase;
import fi.pridarel.ruutu2.domain.usecase.SearchUseCase;
import fi.pridarel.ruutu2.repository.SportsGuideStateRepository;
import fi.pridarel.ruutu2.repository.VideoHistoryRepository;
import fi.pridarel.ruutu2.repository.searchsuggestion.QuickSearchUseCases;
import fi.pridarel.ruutu2.repository.searchsuggestion.SearchSuggestionDatabase;
import fi.pridarel.ruutu2.views.LaunchUrlActivity;
import fi.pridarel.ruutu2.views.LaunchUrlActivityFieldInjector;
import fi.pridarel.ruutu2.views.BaseCastActivity;
import fi.pridarel.ruutu2.views.OuterActivityFieldInjector;
import fi.pridarel.ruutu2.views.auth.AuthActivity;
import fi.pridarel.ruutu2.views.auth.AuthActivityFieldInjector;
import fi.pridarel.ruutu2.views.auth.codeloginsubmit.CodeLoginSubmitActivity;
import fi.pridarel.ruutu2.views.auth.codeloginsubmit.CodeLoginSubmitFieldInjector;
import fi.pridarel.ruutu2.views.browsing.MainActivity;
import fi.pridarel.ruutu2.views.browsing.MainActivityFieldInjector;
import fi.pridarel.ruutu2.views.browsing.MainViewModel;
import fi.pridarel.ruutu2.views.browsing.MainViewModelKey;
import fi.pridarel.ruutu2.views.browsing.MenuFragment;
import fi.pridarel.ruutu2.views.browsing.MenuFragmentFieldInjector;
import fi.pridarel.ruutu2.views.capi.base.BaseFragment;
import fi.pridarel.ruutu2.views.capi.base.BaseFragmentFieldInjector;
import fi.pridarel.ruutu2.views.capi.content.ContentFragment;
import fi.pridarel.ruutu2.views.capi.content.ContentFragmentFieldInjector;
import fi.pridarel.ruutu2.views.capi.content.ContentViewModel;
import fi.pridarel.ruutu2.views.capi.content.ContentViewModelKey;
import fi.pridarel.ruutu2.views.capi.grid.GridFragment;
import fi.pridarel.ruutu2.views.capi.grid.GridViewModel;
import fi.pridarel.ruutu2.views.capi.grid.GridViewModelKey;
import fi.pridarel.ruutu2.views.capi.nav.NavViewModel;
import fi.pridarel.ruutu2.views.capi.nav.NavViewModelKey;
import fi.pridarel.ruutu2.views.capi.page.PageFragment;
import fi.pridarel.ruutu2.views.capi.page.PageViewModel;
import fi.pridarel.ruutu2.views.capi.page.PageViewModelKey;
import fi.pridarel.ruutu2.views.capi.sports_guide.SportsFilteringDialog;
import fi.pridarel.ruutu2.views.capi.sports_guide.SportsFilteringInjector;
import fi.pridarel.ruutu2.views.capi.sports_guide.SportsFilteringViewModel;
import fi.pridarel.ruutu2.views.capi.sports_guide.SportsFilteringViewModelKey;
import fi.pridarel.ruutu2.views.capi.sports_guide.SportsGuideFragment;
import fi.pridarel.ruutu2.views.capi.sports_guide.SportsGuideViewModel;
import fi.pridarel.ruutu2.views.capi.sports_guide.SportsGuideViewModelKey;
import fi.pridarel.ruutu2.views.notifications.NotificationSettingsFragment;
import fi.pridarel.ruutu2.views.notifications.NotificationsCenterActivity;
import fi.pridarel.ruutu2.views.notifications.NotificationsCenterInjector;
import fi.pridarel.ruutu2.views.notifications.NotificationsCenterBrowsingViewModel;
import fi.pridarel.ruutu2.views.notifications.NotificationsCenterBrowsingViewModelKey;
import fi.pridarel.ruutu2.views.notifications.NotificationsCenterFragment;
import fi.pridarel.ruutu2.views.notifications.NotificationsInjector;
import fi.pridarel.ruutu2.views.notifications.NotificationsNavViewModel;
import fi.pridarel.ruutu2.views.notifications.NotificationsNavViewModelKey;
import fi.pridarel.ruutu2.views.notifications.NotificationsSettingsBrowsingViewModel;
import fi.pridarel.ruutu2.views.notifications.NotificationsSettingsBrowsingViewModelKey;
import fi.pridarel.ruutu2.views.notifications.rationale.NotificationsRationaleFragment;
import fi.pridarel.ruutu2.views.notifications.rationale.RationaleFieldSetter;
import fi.pridarel.ruutu2.views.player.selectepisode.SelectEpisodeFragment;
import fi.pridarel.ruutu2.views.player.selectepisode.SelectEpisodeViewModel;
import fi.pridarel.ruutu2.views.player.selectepisode.SelectEpisodeViewModelKey;
import fi.pridarel.ruutu2.views.profilemenu.ProfileMenuFieldSetter;
import fi.pridarel.ruutu2.views.profilemenu.ProfileMenuFragment;
import fi.pridarel.ruutu2.views.profilemenu.ProfileMenuViewModel;
import fi.pridarel.ruutu2.views.profilemenu.ProfileMenuViewModelKey;
import fi.pridarel.ruutu2.views.profilemenu.ThemeSettingsProvider;
import fi.pridarel.ruutu2.views.profilemenu.advancedsettings.AdvancedSettingsActivity;
import fi.pridarel.ruutu2.views.search.SearchFragment;
import fi.pridarel.ruutu2.views.search.SearchViewModel;
import fi.pridarel.ruutu2.views.search.SearchViewModelKey;
import fi.pridarel.ruutu2.views.subscriptions.SubscriptionsActivity;
import fi.pridarel.ruutu2.views.subscriptions.SubscriptionsViewModel;
import fi.pridarel.ruutu2.views.subscriptions.SubscriptionsViewModelKey;

import fi.pridarel.ruutu2.repository.searchsuggestion.SearchSuggestions;
import fi.pridarel.ruutu2.tvviews.browsing.MainContentFragment;
import config.ConfigStore;
import fi.pridarel.ruutu2.views.splash.RuutuSplashActivity;
import java.util.Map;
import la.CodeLoginFragment;
import java.util.Set;

/**
 * The unchecked and raw-type warnings come from the (T) casts in each switch provider and the raw
 * Provider casts in the ViewModel map; those casts hold only while every id is paired with the
 * case that returns the field's declared type.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class DaggerAppComponent extends SearchSuggestionBase implements MainContentFragment.Dependencies, CodeLoginFragment.Dependencies, SearchSuggestions.Dependencies {
  // Read by DispatchersFactory when ContainerContentUseCase is built and by CoroutineScopeFactory
  // each time a ViewModel is created, so every ViewModel gets its own freshly provided value.
  private final DispatcherProvider dispatcherProvider;

  // The application Context is not stored; each binding and the context interceptor fetch it from
  // this module at the moment they are built.
  private final ApplicationContextModule applicationContextModule;

  // Used only by the PridarelAppsDatabase and BookmarkDao bindings (ids 37 and 36).
  private final DatabaseModule databaseModule;

  // Passed first to most factory methods in the app-level switch and to TrackerFactory when
  // BrowsingUseCases is built.
  private final AppModule appModule;

  // Handed to child builders and switch providers as the owning component, so they can reach its
  // provider fields.
  private final DaggerAppComponent self = this;

  // One Gson per component, shared by every API, repository and SportsGuideStateRepository here
  // that takes one.
  private Provider<Gson> gsonProvider;

  private Provider<BackendProfile> providesBackendProfileProvider;

  private Provider<LoggerService> loggerServiceProvider;

  private Provider<AuthSession> providesAuthSessionProvider;

  // The BaseAnalyticsTracker from id 0 is passed to most bindings and wrapped by the tracker
  // interceptor, so the first client built with that interceptor also forces LoggerService,
  // BackendProfile and AuthSession to be built.
  private Provider<BaseAnalyticsTracker> getTrackerProvider;

  private Provider<AuthenticationHelper> providesAuthenticationHelperProvider;

  private Provider<BriveRiaApi> providesBriveRiaApiProvider;

  private Provider<OvpTokenRefresher> providesOvpTokenRefresherProvider;

  private Provider<ActivationApi> activationApiProvider;

  private Provider<DefaultAuthService> providesDefaultAuthServiceProvider;

  private Provider<ReAuthenticator> providesAuthenticatorProvider;

  // Wrapped anew by each AuthorizedRepository that getGatlingApiRepository returns; the API itself
  // is built once.
  private Provider<AuthorizedApi> serviceApiProvider;

  private Provider<AppConfigApi> browsingStructureProvider;

  private Provider<StructureApiRepository> provideBrowsingStructureProvider;

  private Provider<ApiKeyApi> detailApiProvider;

  private Provider<DynamicGatlingApiRepository> provideCosApiProvider;

  private Provider<MeldeZoV1> contentSourceProvider;

  private Provider<MeldeZo> contentApiProvider;

  private Provider<ComponentApi> provideComponentApiProvider;

  // Returned by both componentApiRepository() and getComponentApiRepository(), so the two entry
  // points hand out the same object; CheckoutRepository and BrowsingUseCases also receive it.
  private Provider<ComponentApiRepository> provideComponentApiProvider2;

  private Provider<CheckoutRepository> provideContentSourceProvider;

  private Provider<SurfApi> provideAjServiceProvider;

  private Provider<SurfRepository> provideAjServiceProvider2;

  private Provider<HistoryApi> tokenApiProvider;

  private Provider<VideoHistoryRepository> contentRepositoryProvider;

  private Provider<OpalApi> opalApiProvider;

  private Provider<OpalApiRepository> provideOpalApiProvider;

  private Provider<DeviceTokenApi> deviceTokenApiProvider;

  private Provider<PlaybackRightsManager> blRepositoryProvider;

  private Provider<TntApi> tntApiProvider;

  // One DeviceRegistration reaches the splash activity, TNTHandlerService,
  // ContainerContentUseCase, MenuUseCases, SeriesNotificationUseCase and several ViewModels, so
  // registration state read by one is the state seen by all.
  private Provider<DeviceRegistration> provideNotificationHandlerProvider;

  private Provider<LogoApi> serviceClientProvider;

  private Provider<LogoLoader> serviceClientProvider2;

  private Provider<MccApi> storageProvider;

  private Provider<MediaRepository> provideStorageProvider;

  private Provider<PridarelAppsDatabase> appsDatabaseProvider;

  private Provider<BookmarkDao> provideBookmarkDaoProvider;

  private Provider<BookmarkRepository> bookmarkRepositoryProvider;

  private Provider<CommonDataStore> commonDataStoreProvider;

  private Provider<SearchSuggestionDatabase> searchSuggestionDatabaseProvider;

  // This one ActivityListener is set into most of the fragments handled by FragmentComponentImpl.
  private Provider<ActivityListener> settingsProvider;

  private Provider<CmpDataSource> cmpDataSourceProvider;

  // Read only through createSportsGuideStateRepository, so every SportsGuideStateRepository built
  // here sits on this one DataStore.
  private Provider<DataStore<Preferences>> providePreferencesDataStoreProvider;

  // Each new AuthRepository is built on this cached AuthService, so all of them share it.
  private Provider<AuthService> provideAuthServiceProvider;

  // Nothing is built here: initialize only wraps switch providers, and the first get() on any of
  // them can only happen after the constructor returns, when all modules and provider fields are
  // set.
  private DaggerAppComponent(ApplicationContextModule applicationContextModule,
      DispatcherProvider dispatcherProvider, DatabaseModule databaseModule, AppModule appModule) {
    this.appModule = appModule;
    this.applicationContextModule = applicationContextModule;
    this.databaseModule = databaseModule;
    this.dispatcherProvider = dispatcherProvider;
    initialize(applicationContextModule, dispatcherProvider, databaseModule, appModule);
  }

  // Sets the application's saved-data field to the cached CommonDataStore, the same instance
  // CrashReportsViewModel receives, and returns the instance so the void entry point can discard
  // it.
  private RuutuApplication injectApplication2(RuutuApplication instance) {
    SavedDataInjector.injectSavedData(instance, commonDataStoreProvider.get());
    return instance;
  }

  // A new client per call; ActivationApi (id 10) and AuthService (id 43) each call it, so those
  // two APIs get separate clients, each with its own context interceptor.
  private OkHttpClient createAuthHttpClient() {
    return AuthRetrofitFactory.provide(PlainOkHttpClientFactory.providePlainOkHttpClient(), createContextInterceptor());
  }

  // Used only by BriveRiaApi (id 8). It carries no tracker interceptor, though the API factory
  // that receives it still takes the tracker.
  private OkHttpClient createRefreshHttpClient() {
    return RefreshRetrofitFactory.provide(PlainOkHttpClientFactory.providePlainOkHttpClient(), createContextInterceptor());
  }

  // Called from two places: the app-level createUseCase for ContainerContentUseCase and id 25 of
  // the ViewModel switch for SportsFilterUseCase; each call gives a new repository.
  private SportsGuideStateRepository createSportsGuideStateRepository() {
    return new SportsGuideStateRepository(providePreferencesDataStoreProvider.get(), gsonProvider.get());
  }

  // The only client that gets the application context as a direct argument and the extra
  // InterceptorFactory interceptor; AppConfigApi (id 13) is its one user, and that API backs both
  // StructureApiRepository and CmpDataSource.
  private OkHttpClient createApiHttpClient() {
    return ApiRetrofitFactory.provide(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule), createTrackerInterceptor(), InterceptorFactory.provide(), createContextInterceptor());
  }

  // A new interceptor per call around the cached tracker; createApiHttpClient and
  // createSessionClient use it, so building either client builds the tracker first if nothing has
  // yet.
  private Interceptor createTrackerInterceptor() {
    return TokenOkHttpClientFactory.provideTokenOkHttpClient(getTrackerProvider.get());
  }

  // Not scoped. Each LogOutUseCase and SacuUseCases gets its own AuthRepository, while the
  // AuthService, BriveRiaApi and tracker passed in are the shared singletons.
  private AuthRepository createAuthRepository() {
    // Reading provideAuthServiceProvider here builds the AuthService and its auth client on the
    // first AuthRepository request.
    return AuthRepositoryFactory.provide(provideAuthServiceProvider.get(), providesBriveRiaApiProvider.get(), getTrackerProvider.get());
  }

  private OkHttpClient createBaseHttpClient() {
    // Has no tracker interceptor, which lets LoggerService, itself a dependency of the tracker, be
    // built on it without the tracker depending on itself. Five bindings use it: LoggerService,
    // ComponentApi, SurfApi, HistoryApi and BookmarkApi.
    return TokenRetrofitFactory.provide(PlainOkHttpClientFactory.providePlainOkHttpClient(), createContextInterceptor());
  }

  private BookmarkApi createBookmarkApi() {
    // Called only while BookmarkRepository (id 35) is built, and that case runs once per
    // component, so there is one BookmarkApi per component although this method caches nothing.
    return BookmarkApiFactory.provide(createBaseHttpClient(), gsonProvider.get(), providesBackendProfileProvider.get());
  }

  public static AppComponentBuilder builder() {
    // Each call returns a fresh builder; applicationContextModule() must be called on it before
    // build().
    return new AppComponentBuilder();
  }

  private Interceptor createContextInterceptor() {
    // A new interceptor per call; each of the six client methods in this class adds one, as its
    // last argument.
    return ContextOkHttpClientFactory.provideContextOkHttpClient(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
  }

  private ContainerContentUseCase createUseCase() {
    // Builds one ContainerContentUseCase per call, each with its own SportsGuideStateRepository
    // but the cached bookmark, history and DeviceRegistration objects; the ViewModel component
    // caches one result per instance.
    return BookmarkUseCaseFactory.provideBookmarkUseCase(appModule, createSportsGuideStateRepository(), bookmarkRepositoryProvider.get(), contentRepositoryProvider.get(), provideNotificationHandlerProvider.get(), DispatchersFactory.provide(dispatcherProvider));
  }

  private OkHttpClient createSessionClient() {
    // Unlike the other clients it does not start from the plain OkHttpClient; it gets only the
    // tracker and context interceptors. AuthorizedApi (id 11) and ApiKeyApi (id 15) each get their
    // own.
    return SessionRetrofitFactory.provide(createTrackerInterceptor(), createContextInterceptor());
  }

  private OkHttpClient createPlayerClient() {
    // Called by seven API bindings (ids 17, 18, 26, 28, 30, 32 and 34), and since the method
    // caches nothing each of those APIs gets its own client.
    return PlayerRetrofitFactory.provide(PlainOkHttpClientFactory.providePlainOkHttpClient(), createContextInterceptor());
  }

  // The accessors below return the DoubleCheck-cached instance, so repeated calls give back the
  // same object. getGatlingApiRepository is the exception.
  @Override
  public MediaRepository getMccRepository() {
    return provideStorageProvider.get();
  }

  @Override
  public OpalApiRepository getOpalApiRepository() {
    return provideOpalApiProvider.get();
  }

  @Override
  public dagger.hilt.android.internal.builders.ServiceComponentBuilder serviceComponentBuilder() {
    // A new builder per call; Hilt must give it the Service before build() or build() throws.
    return new ServiceComponentBuilder(self);
  }

  @Override
  public StructureApiRepository getStructureRepository() {
    return provideBrowsingStructureProvider.get();
  }

  @Override
  public BaseAnalyticsTracker getPridarelEnv() {
    return getTrackerProvider.get();
  }

  @Override
  public DeviceRegistration getTntRepository() {
    return provideNotificationHandlerProvider.get();
  }

  @Override
  public void injectApplication(RuutuApplication arg0) {
    injectApplication2(arg0);
  }

  @Override
  public Set<Boolean> getDisableFragmentGetContextFix() {
    // No Boolean is contributed to this set, so it is always empty.
    return ImmutableSet.<Boolean>of();
  }

  // The TV's entry points: home rows, code login and the suggestion refresh.
  @Override
  public ComponentApiRepository componentApiRepository() {
    return provideComponentApiProvider2.get();
  }

  @Override
  public ActivationApi activationApi() {
    // ActivationApi is the same cached instance that DefaultAuthService (id 9) was built with.
    return activationApiProvider.get();
  }

  @Override
  public AuthRepository authRepository() {
    // Unlike the accessors around it, returns a new AuthRepository on every call, so two callers
    // never share one.
    return createAuthRepository();
  }

  @Override
  public LogoApi logoApi() {
    return serviceClientProvider.get();
  }

  // The launcher's fields: the device config, the consent controller and the push registration.
  @Override
  public void inject(RuutuSplashActivity activity) {
    // A new ConfigStore per injection, built straight from the application context and not cached
    // anywhere.
    activity.pridarelEnv = new ConfigStore(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    // A new CmpController per injection; it shares the cached CmpDataSource and tracker with the
    // CmpRepository that the ViewModel component builds, but it is a separate object.
    activity.cmpRepository = CmpControllerFactory.createCmpController(cmpDataSourceProvider.get(), getTrackerProvider.get());
    activity.tntRepository = provideNotificationHandlerProvider.get();
  }

  @Override
  public SearchSuggestionDatabase getDatabase() {
    return searchSuggestionDatabaseProvider.get();
  }

  @Override
  public LogoLoader getLogoInitializer() {
    return serviceClientProvider2.get();
  }

  @Override
  public ReAuthenticator getAuthenticationRepository() {
    // The first call builds the whole ReAuthenticator chain described at id 6, including two HTTP
    // clients.
    return providesAuthenticatorProvider.get();
  }

  @Override
  public DynamicGatlingApiRepository getDynamicGatlingApiRepository() {
    return provideCosApiProvider.get();
  }

  @Override
  public CheckoutRepository getDealerRepositoryV2() {
    // CheckoutRepository (id 16) pulls in MeldeZoV1, MeldeZo and ComponentApiRepository, so a
    // first call can build three APIs and their three clients.
    return provideContentSourceProvider.get();
  }

  @Override
  public VideoHistoryRepository getVideoHistoryRepository() {
    return contentRepositoryProvider.get();
  }

  @Override
  public PlaybackRightsManager getPlaybackRightsManager() {
    return blRepositoryProvider.get();
  }

  @Override
  public AuthenticationHelper getReAuthenticationProvider() {
    return providesAuthenticationHelperProvider.get();
  }

  @Override
  public AuthorizedRepository getGatlingApiRepository() {
    // Two calls yield two AuthorizedRepository objects sharing one AuthorizedApi and one tracker.
    return new AuthorizedRepository(serviceApiProvider.get(), getTrackerProvider.get());
  }

  @Override
  public ComponentApiRepository getComponentApiRepository() {
    return provideComponentApiProvider2.get();
  }

  @Override
  public SurfRepository getSurfRepository() {
    return provideAjServiceProvider2.get();
  }

  @Override
  public BookmarkRepository getBookmarkRepository() {
    return bookmarkRepositoryProvider.get();
  }

  @Override
  public dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder retainedComponentBuilder() {
    // Each call leads to a new retained component with its own cached ActivityRetainedLifecycle.
    return new ActivityRetainedComponentBuilder(self);
  }

  private void initialize(final ApplicationContextModule applicationContextModule,
      DispatcherProvider dispatcherProvider, DatabaseModule databaseModule, AppModule appModule) {
    // DoubleCheck runs the wrapped get() once, under a lock, and hands back that result on every
    // later call, which makes each binding one instance per component. Assignment order does not
    // matter because the switch cases read these fields only inside get(). An id with no case
    // throws AssertionError on the first get(), and an id whose case returns another type passes
    // the unchecked (T) cast and fails with ClassCastException only where the value is used.
    this.gsonProvider = DoubleCheck.provider(new SwitchingProvider<Gson>(self, 2));
    this.providesBackendProfileProvider = DoubleCheck.provider(new SwitchingProvider<BackendProfile>(self, 3));
    this.loggerServiceProvider = DoubleCheck.provider(new SwitchingProvider<LoggerService>(self, 1));
    this.providesAuthSessionProvider = DoubleCheck.provider(new SwitchingProvider<AuthSession>(self, 4));
    this.getTrackerProvider = DoubleCheck.provider(new SwitchingProvider<BaseAnalyticsTracker>(self, 0));
    this.providesAuthenticationHelperProvider = DoubleCheck.provider(new SwitchingProvider<AuthenticationHelper>(self, 5));
    this.providesBriveRiaApiProvider = DoubleCheck.provider(new SwitchingProvider<BriveRiaApi>(self, 8));
    this.providesOvpTokenRefresherProvider = DoubleCheck.provider(new SwitchingProvider<OvpTokenRefresher>(self, 7));
    this.activationApiProvider = DoubleCheck.provider(new SwitchingProvider<ActivationApi>(self, 10));
    this.providesDefaultAuthServiceProvider = DoubleCheck.provider(new SwitchingProvider<DefaultAuthService>(self, 9));
    this.providesAuthenticatorProvider = DoubleCheck.provider(new SwitchingProvider<ReAuthenticator>(self, 6));
    this.serviceApiProvider = DoubleCheck.provider(new SwitchingProvider<AuthorizedApi>(self, 11));
    this.browsingStructureProvider = DoubleCheck.provider(new SwitchingProvider<AppConfigApi>(self, 13));
    this.provideBrowsingStructureProvider = DoubleCheck.provider(new SwitchingProvider<StructureApiRepository>(self, 12));
    this.detailApiProvider = DoubleCheck.provider(new SwitchingProvider<ApiKeyApi>(self, 15));
    this.provideCosApiProvider = DoubleCheck.provider(new SwitchingProvider<DynamicGatlingApiRepository>(self, 14));
    this.contentSourceProvider = DoubleCheck.provider(new SwitchingProvider<MeldeZoV1>(self, 17));
    this.contentApiProvider = DoubleCheck.provider(new SwitchingProvider<MeldeZo>(self, 18));
    this.provideComponentApiProvider = DoubleCheck.provider(new SwitchingProvider<ComponentApi>(self, 20));
    this.provideComponentApiProvider2 = DoubleCheck.provider(new SwitchingProvider<ComponentApiRepository>(self, 19));
    this.provideContentSourceProvider = DoubleCheck.provider(new SwitchingProvider<CheckoutRepository>(self, 16));
    this.provideAjServiceProvider = DoubleCheck.provider(new SwitchingProvider<SurfApi>(self, 22));
    this.provideAjServiceProvider2 = DoubleCheck.provider(new SwitchingProvider<SurfRepository>(self, 21));
    this.tokenApiProvider = DoubleCheck.provider(new SwitchingProvider<HistoryApi>(self, 24));
    this.contentRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<VideoHistoryRepository>(self, 23));
    this.opalApiProvider = DoubleCheck.provider(new SwitchingProvider<OpalApi>(self, 26));
    this.provideOpalApiProvider = DoubleCheck.provider(new SwitchingProvider<OpalApiRepository>(self, 25));
    this.deviceTokenApiProvider = DoubleCheck.provider(new SwitchingProvider<DeviceTokenApi>(self, 28));
    this.blRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<PlaybackRightsManager>(self, 27));
    this.tntApiProvider = DoubleCheck.provider(new SwitchingProvider<TntApi>(self, 30));
    this.provideNotificationHandlerProvider = DoubleCheck.provider(new SwitchingProvider<DeviceRegistration>(self, 29));
    this.serviceClientProvider = DoubleCheck.provider(new SwitchingProvider<LogoApi>(self, 32));
    this.serviceClientProvider2 = DoubleCheck.provider(new SwitchingProvider<LogoLoader>(self, 31));
    this.storageProvider = DoubleCheck.provider(new SwitchingProvider<MccApi>(self, 34));
    this.provideStorageProvider = DoubleCheck.provider(new SwitchingProvider<MediaRepository>(self, 33));
    this.appsDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<PridarelAppsDatabase>(self, 37));
    this.provideBookmarkDaoProvider = DoubleCheck.provider(new SwitchingProvider<BookmarkDao>(self, 36));
    this.bookmarkRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<BookmarkRepository>(self, 35));
    this.commonDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<CommonDataStore>(self, 38));
    this.searchSuggestionDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<SearchSuggestionDatabase>(self, 39));
    this.settingsProvider = DoubleCheck.provider(new SwitchingProvider<ActivityListener>(self, 40));
    this.cmpDataSourceProvider = DoubleCheck.provider(new SwitchingProvider<CmpDataSource>(self, 41));
    this.providePreferencesDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<DataStore<Preferences>>(self, 42));
    this.provideAuthServiceProvider = DoubleCheck.provider(new SwitchingProvider<AuthService>(self, 43));
  }

  // Creates the application-wide binding selected by id.
  private static final class SwitchingProvider<T> implements Provider<T> {
    /**
     * Read only when get() runs, so the component's provider fields need only be set by then.
     */
    private final DaggerAppComponent component;

    /**
     * Fixed when initialize creates this provider; it selects the case in get().
     */
    private final int id;

    SwitchingProvider(DaggerAppComponent component, int id) {
      this.component = component;
      this.id = id;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
      // Each call builds a new object; the DoubleCheck wrapper is what keeps one per component. A
      // first request can build a chain: getDynamicGatlingApiRepository() runs id 14, which asks
      // for ApiKeyApi (id 15), whose session client needs the tracker (id 0), which first needs
      // LoggerService (id 1), Gson (id 2), BackendProfile (id 3) and AuthSession (id 4).
      switch (id) {
        case 0: // BaseAnalyticsTracker
        // LoggerService, BackendProfile and AuthSession are built without the tracker, so building
        // the tracker does not come back to this case.
        return (T) SessionManagerFactory.provideSessionManager(component.appModule, ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule), component.loggerServiceProvider.get(), component.providesBackendProfileProvider.get(), component.providesAuthSessionProvider.get());
        case 1: // LoggerService
        // Built on the base client, which carries no tracker interceptor; a client with that
        // interceptor here would make the tracker depend on itself.
        return (T) BackendApiFactory.provide(component.createBaseHttpClient(), component.gsonProvider.get(), component.providesBackendProfileProvider.get());
        case 2: // Gson
        return (T) GsonFactory.provideGson();
        case 3: // BackendProfile
        // BackendProfile is also passed to BookmarkApi through createBookmarkApi.
        return (T) PreferenceSourceFactory.providePreferenceSource(component.appModule, ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule));
        case 4: // AuthSession
        return (T) AuthConfigFactory.provideAuthConfig(component.appModule, ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule));
        case 5: // AuthenticationHelper
        // Needs only appModule; the result is passed to many repositories and injected into
        // CodeLoginSubmitActivity.
        return (T) AuthServiceFactory.provideAuthService(component.appModule);
        case 6: // ReAuthenticator
        // Pulls in OvpTokenRefresher and DefaultAuthService, which in turn need BriveRiaApi and
        // ActivationApi. All of them resolve to the same singletons that other bindings use.
        return (T) AuthenticatorFactory.provideAuthenticator(component.appModule, component.getTrackerProvider.get(), component.providesAuthSessionProvider.get(), component.providesOvpTokenRefresherProvider.get(), component.providesDefaultAuthServiceProvider.get());
        case 7: // OvpTokenRefresher
        // Gets the same cached BriveRiaApi that DefaultAuthService (id 9) and each AuthRepository
        // receive.
        return (T) ScheduleFactory.provideSchedule(component.appModule, component.providesBriveRiaApiProvider.get(), component.getTrackerProvider.get());
        case 8: // BriveRiaApi
        // Uses the refresh client, which is separate from the auth clients of ActivationApi and
        // AuthService.
        return (T) TntApiFactory.provide(component.createRefreshHttpClient(), component.gsonProvider.get(), component.getTrackerProvider.get());
        case 9: // DefaultAuthService
        // Also injected into CodeLoginSubmitActivity, so that activity and the ReAuthenticator
        // hold the same DefaultAuthService.
        return (T) SessionFactory.provideSession(component.appModule, component.activationApiProvider.get(), component.providesBriveRiaApiProvider.get(), component.getTrackerProvider.get());
        case 10: // ActivationApi
        return (T) IdentityApiFactory.provide(component.createAuthHttpClient(), component.gsonProvider.get(), component.getTrackerProvider.get());
        case 11: // AuthorizedApi
        // Built on a session client; ApiKeyApi (id 15) gets a separate client of the same kind.
        return (T) ServiceApiFactory.provide(component.createSessionClient(), component.getTrackerProvider.get(), component.gsonProvider.get());
        case 12: // StructureApiRepository
        // Shares AppConfigApi (id 13) with CmpDataSource (id 41); MainActivity and MenuUseCases
        // read this repository.
        return (T) BrowsingStructureFactory.provideBrowsingStructure(component.appModule, component.browsingStructureProvider.get());
        case 13: // AppConfigApi
        return (T) DetailApiFactory.provide(component.createApiHttpClient(), component.getTrackerProvider.get());
        case 14: // DynamicGatlingApiRepository
        // Read by LaunchUrlActivity, MainActivity, SearchUseCase, NavigationUseCase,
        // SportsFilterUseCase and NotificationsSettingsBrowsingViewModel, each getting this one
        // cached instance.
        return (T) CosApiFactory.provideCosApi(component.appModule, component.detailApiProvider.get(), component.getTrackerProvider.get());
        case 15: // ApiKeyApi
        return (T) SessionApiFactory.provide(component.createSessionClient(), component.gsonProvider.get(), component.getTrackerProvider.get());
        case 16: // CheckoutRepository
        // Depends on ComponentApiRepository (id 19), so the first SubscriptionsViewModel or
        // getDealerRepositoryV2 call also builds ComponentApi if nothing else has.
        return (T) ContentSourceFactory.provideContentSource(component.appModule, component.contentSourceProvider.get(), component.contentApiProvider.get(), component.getTrackerProvider.get(), component.providesAuthenticationHelperProvider.get(), component.provideComponentApiProvider2.get(), component.gsonProvider.get());
        case 17: // MeldeZoV1
        return (T) PlaybackApiFactory.provide(component.createPlayerClient(), component.gsonProvider.get(), component.getTrackerProvider.get());
        case 18: // MeldeZo
        // Like MeldeZoV1 above it uses a player client, but each of the two gets its own client.
        return (T) MeldeZoFactory.provide(component.createPlayerClient(), component.gsonProvider.get(), component.getTrackerProvider.get());
        case 19: // ComponentApiRepository
        // The cached result is shared by CheckoutRepository, BrowsingUseCases and both
        // ComponentApiRepository accessors.
        return (T) ComponentApiFactory.provideComponentApi(component.appModule, component.provideComponentApiProvider.get(), component.getTrackerProvider.get(), component.providesAuthenticationHelperProvider.get());
        case 20: // ComponentApi
        return (T) PageApiFactory.provide(component.createBaseHttpClient(), component.gsonProvider.get(), component.getTrackerProvider.get());
        case 21: // SurfRepository
        return (T) SurfRepositoryFactory.provideSurfRepository(component.appModule, component.provideAjServiceProvider.get(), component.getTrackerProvider.get());
        case 22: // SurfApi
        return (T) SportsApiFactory.provide(component.createBaseHttpClient(), component.gsonProvider.get(), component.getTrackerProvider.get());
        case 23: // VideoHistoryRepository
        // Used by ContainerContentUseCase and returned by getVideoHistoryRepository.
        return (T) ContentRepositoryFactory.provideContentRepository(component.appModule, component.tokenApiProvider.get(), component.getTrackerProvider.get(), component.providesAuthenticationHelperProvider.get());
        case 24: // HistoryApi
        return (T) TokenApiFactory.provide(component.createBaseHttpClient(), component.gsonProvider.get(), component.getTrackerProvider.get());
        case 25: // OpalApiRepository
        // Read by QuickSearchUseCases as well as by getOpalApiRepository.
        return (T) OpalApiFactory.provideOpalApi(component.appModule, component.opalApiProvider.get(), component.getTrackerProvider.get());
        case 26: // OpalApi
        return (T) SearchApiFactory.provide(component.createPlayerClient(), component.gsonProvider.get(), component.getTrackerProvider.get());
        case 27: // PlaybackRightsManager
        // Takes Gson and the application context besides the DeviceTokenApi, tracker and
        // AuthenticationHelper.
        return (T) PlaybackRightsManagerFactory.providePlaybackRightsManager(component.appModule, component.deviceTokenApiProvider.get(), component.getTrackerProvider.get(), component.providesAuthenticationHelperProvider.get(), component.gsonProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule));
        case 28: // DeviceTokenApi
        return (T) DeviceTokenApiFactory.provide(component.createPlayerClient(), component.gsonProvider.get(), component.getTrackerProvider.get());
        case 29: // DeviceRegistration
        // Built on TntApi (id 30); see provideNotificationHandlerProvider for everything that
        // shares it.
        return (T) NotificationHandlerFactory.provideNotificationHandler(component.appModule, component.tntApiProvider.get(), component.getTrackerProvider.get(), component.providesAuthenticationHelperProvider.get());
        case 30: // TntApi
        return (T) AppApiFactory.provide(component.createPlayerClient(), component.gsonProvider.get(), component.getTrackerProvider.get());
        case 31: // LogoLoader
        // Shares LogoApi (id 32) with logoApi() and QuickSearchUseCases.
        return (T) ServiceClientFactory.provideServiceClient(component.appModule, component.serviceClientProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule), component.gsonProvider.get());
        case 32: // LogoApi
        return (T) CapiApiFactory.provide(component.createPlayerClient(), component.gsonProvider.get(), component.getTrackerProvider.get());
        case 33: // MediaRepository
        return (T) StorageFactory.provideStorage(component.appModule, component.storageProvider.get(), component.providesAuthenticationHelperProvider.get(), component.gsonProvider.get(), component.getTrackerProvider.get());
        case 34: // MccApi
        return (T) StreamApiFactory.provide(component.createPlayerClient(), component.gsonProvider.get(), component.getTrackerProvider.get());
        case 35: // BookmarkRepository
        // Created with new rather than a factory; it feeds FavoriteUseCases,
        // ContainerContentUseCase and getBookmarkRepository.
        return (T) new BookmarkRepository(component.getTrackerProvider.get(), component.createBookmarkApi(), component.provideBookmarkDaoProvider.get(), component.providesAuthenticationHelperProvider.get());
        case 36: // BookmarkDao
        // Taken from the one cached PridarelAppsDatabase (id 37), so the DAO and the database
        // share a lifetime with the component.
        return (T) BookmarkDaoFactory.provide(component.databaseModule, component.appsDatabaseProvider.get());
        case 37: // PridarelAppsDatabase
        return (T) DatabaseFactory.provide(component.databaseModule, ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule));
        case 38: // CommonDataStore
        // Shared by injectApplication and CrashReportsViewModel.
        return (T) new CommonDataStore(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule));
        case 39: // SearchSuggestionDatabase
        // Shared by getDatabase and QuickSearchUseCases.
        return (T) SearchSuggestionDatabaseFactory.provideSearchSuggestionDatabase(component.appModule, ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule));
        case 40: // ActivityListener
        return (T) SettingsFactory.provideSettings(component.appModule);
        case 41: // CmpDataSource
        // Needs AppConfigApi (id 13), so its first use also builds the API client and the tracker.
        return (T) CmpRepositoryFactory.createCmpRepository(component.browsingStructureProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule), component.getTrackerProvider.get());
        case 42: // DataStore<Preferences>
        return (T) PreferencesDataStoreFactory.providePreferencesDataStore(component.appModule, ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule));
        case 43: // AuthService
        // Uses its own auth client, separate from ActivationApi's.
        return (T) IdentityServiceFactory.provide(component.createAuthHttpClient(), component.gsonProvider.get(), component.getTrackerProvider.get());
        // Reached only if initialize pairs a field with an id that has no case; thrown on the
        // first get(), not at construction.
        default: throw new AssertionError(id);
      }
    }
  }

  // Service-level component that caches nothing of its own; it sets the TNTHandlerService handler
  // to the app component's cached DeviceRegistration.
  private static final class ServiceInjectorImpl extends NotificationsBase {
    private final ServiceInjectorImpl self = this;

    private final DaggerAppComponent component;

    private ServiceInjectorImpl(DaggerAppComponent component, Service service) {
      this.component = component;
    }

    private TNTHandlerService injectService2(TNTHandlerService instance) {
      NotificationServiceInjector.injectHandler(instance, component.provideNotificationHandlerProvider.get());
      return instance;
    }

    @Override
    public void inject(TNTHandlerService e) {
      injectService2(e);
    }
  }

  // Parent of every activity component and ViewModel component built from it; it caches only the
  // ActivityRetainedLifecycle.
  private static final class RetainedComponentImpl extends HiltActivityBase {
    private Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private final RetainedComponentImpl self = this;

    private final DaggerAppComponent component;

    private RetainedComponentImpl(DaggerAppComponent component) {
      this.component = component;

      initialize();

    }

    private void initialize() {
      // DoubleCheck keeps one lifecycle per retained component, so every
      // getActivityRetainedLifecycle call on this instance gets the same object.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(component, self, 0));
    }

    @Override
    public dagger.hilt.android.internal.builders.ActivityComponentBuilder activityComponentBuilder() {
      // A new builder per call; Hilt must pass the Activity in before build().
      return new ActivityComponentBuilder(component, self);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Same id-switch scheme as the app-level provider, with only id 0.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final DaggerAppComponent component;

      private final RetainedComponentImpl retainedComponent;

      private final int id;

      SwitchingProvider(DaggerAppComponent component, RetainedComponentImpl retainedComponent,
          int id) {
        this.component = component;
        this.retainedComponent = retainedComponent;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // ActivityRetainedLifecycle
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();
          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Built once per SavedStateHandle through ViewModelComponentBuilder. Use cases and repositories
  // wrapped in DoubleCheck are shared only among ViewModels built from the same instance, while
  // ViewModel providers stay unwrapped, so each get() makes a new ViewModel.
  private static final class ViewModelComponentImpl extends RuutuBaseActivity {
    private final DaggerAppComponent component;

    private final RetainedComponentImpl retainedComponent;

    private final ViewModelComponentImpl self = this;

    /**
     * Passed unchanged to the Content, Grid, Page, Search, SelectEpisode and SportsGuide
     * ViewModels.
     */
    private final SavedStateHandle savedStateHandle;

    private Provider<CmpRepository> cmpRepositoryProvider;

    private Provider<CmpViewModel> cmpViewModelProvider;

    private Provider<ContainerContentUseCase> containerContentUseCaseProvider;

    private Provider<BrowsingUseCases> browsingUseCasesProvider;

    private Provider<ContentViewModel> contentViewModelProvider;

    private Provider<CrashReportsViewModel> crashReportsViewModelProvider;

    private Provider<GridViewModel> gridViewModelProvider;

    private Provider<MainViewModel> mainViewModelProvider;

    private Provider<QuickSearchUseCases> quickSearchUseCasesProvider;

    private Provider<NavViewModel> navViewModelProvider;

    private Provider<MenuUseCases> menuUseCasesProvider;

    private Provider<SearchUseCase> videoUseCaseProvider;

    private Provider<NavigationUseCase> navigationUseCaseProvider;

    private Provider<NotificationsCenterBrowsingViewModel> notificationsCenterBrowsingViewModelProvider;

    private Provider<NotificationsNavViewModel> notificationsNavViewModelProvider;

    private Provider<NotificationsSettingsBrowsingViewModel> notificationsSettingsBrowsingViewModelProvider;

    private Provider<PageViewModel> pageViewModelProvider;

    private Provider<ProfileMenuViewModel> profileMenuViewModelProvider;

    private Provider<ThemeSettingsProvider> themeSettingsProvider;

    private Provider<LogOutUseCase> logOutUseCaseProvider;

    private Provider<SacuViewModel> sacuViewModelProvider;

    private Provider<SacuUseCases> sacuUseCasesProvider;

    private Provider<SearchViewModel> searchViewModelProvider;

    private Provider<SelectEpisodeViewModel> selectEpisodeViewModelProvider;

    private Provider<SportsFilteringViewModel> sportsFilteringViewModelProvider;

    private Provider<SportsFilterUseCase> sportsFilterUseCaseProvider;

    private Provider<SportsGuideViewModel> sportsGuideViewModelProvider;

    private Provider<SubscriptionsViewModel> subscriptionsViewModelProvider;

    private ViewModelComponentImpl(DaggerAppComponent component,
        RetainedComponentImpl retainedComponent, SavedStateHandle savedStateHandle) {
      this.component = component;
      this.retainedComponent = retainedComponent;
      this.savedStateHandle = savedStateHandle;

      // initialize only wraps providers; switch cases read savedStateHandle and the provider
      // fields from this instance when get() runs.
      initialize(savedStateHandle);

    }

    private FavoriteUseCases createUseCase() {
      // A new FavoriteUseCases per call around the cached BookmarkRepository; the Content, Grid,
      // Page, Search and SelectEpisode ViewModels each get their own.
      return new FavoriteUseCases(component.bookmarkRepositoryProvider.get(), component.getTrackerProvider.get());
    }

    private void initialize(final SavedStateHandle savedStateHandle) {
      // Only the non-ViewModel bindings (ids 1, 3, 4, 8, 10, 11, 12, 18, 19, 21 and 25) are
      // wrapped in DoubleCheck here; the order of assignments is free because cases read these
      // fields only inside get().
      this.cmpRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<CmpRepository>(component, retainedComponent, self, 1));
      this.cmpViewModelProvider = new SwitchingProvider<CmpViewModel>(component, retainedComponent, self, 0);
      this.containerContentUseCaseProvider = DoubleCheck.provider(new SwitchingProvider<ContainerContentUseCase>(component, retainedComponent, self, 4));
      this.browsingUseCasesProvider = DoubleCheck.provider(new SwitchingProvider<BrowsingUseCases>(component, retainedComponent, self, 3));
      this.contentViewModelProvider = new SwitchingProvider<ContentViewModel>(component, retainedComponent, self, 2);
      this.crashReportsViewModelProvider = new SwitchingProvider<CrashReportsViewModel>(component, retainedComponent, self, 5);
      this.gridViewModelProvider = new SwitchingProvider<GridViewModel>(component, retainedComponent, self, 6);
      this.quickSearchUseCasesProvider = DoubleCheck.provider(new SwitchingProvider<QuickSearchUseCases>(component, retainedComponent, self, 8));
      this.mainViewModelProvider = new SwitchingProvider<MainViewModel>(component, retainedComponent, self, 7);
      this.menuUseCasesProvider = DoubleCheck.provider(new SwitchingProvider<MenuUseCases>(component, retainedComponent, self, 10));
      this.videoUseCaseProvider = DoubleCheck.provider(new SwitchingProvider<SearchUseCase>(component, retainedComponent, self, 11));
      this.navigationUseCaseProvider = DoubleCheck.provider(new SwitchingProvider<NavigationUseCase>(component, retainedComponent, self, 12));
      this.navViewModelProvider = new SwitchingProvider<NavViewModel>(component, retainedComponent, self, 9);
      this.notificationsCenterBrowsingViewModelProvider = new SwitchingProvider<NotificationsCenterBrowsingViewModel>(component, retainedComponent, self, 13);
      this.notificationsNavViewModelProvider = new SwitchingProvider<NotificationsNavViewModel>(component, retainedComponent, self, 14);
      this.notificationsSettingsBrowsingViewModelProvider = new SwitchingProvider<NotificationsSettingsBrowsingViewModel>(component, retainedComponent, self, 15);
      this.pageViewModelProvider = new SwitchingProvider<PageViewModel>(component, retainedComponent, self, 16);
      this.themeSettingsProvider = DoubleCheck.provider(new SwitchingProvider<ThemeSettingsProvider>(component, retainedComponent, self, 18));
      this.logOutUseCaseProvider = DoubleCheck.provider(new SwitchingProvider<LogOutUseCase>(component, retainedComponent, self, 19));
      this.profileMenuViewModelProvider = new SwitchingProvider<ProfileMenuViewModel>(component, retainedComponent, self, 17);
      this.sacuUseCasesProvider = DoubleCheck.provider(new SwitchingProvider<SacuUseCases>(component, retainedComponent, self, 21));
      this.sacuViewModelProvider = new SwitchingProvider<SacuViewModel>(component, retainedComponent, self, 20);
      this.searchViewModelProvider = new SwitchingProvider<SearchViewModel>(component, retainedComponent, self, 22);
      this.selectEpisodeViewModelProvider = new SwitchingProvider<SelectEpisodeViewModel>(component, retainedComponent, self, 23);
      this.sportsFilterUseCaseProvider = DoubleCheck.provider(new SwitchingProvider<SportsFilterUseCase>(component, retainedComponent, self, 25));
      this.sportsFilteringViewModelProvider = new SwitchingProvider<SportsFilteringViewModel>(component, retainedComponent, self, 24);
      this.sportsGuideViewModelProvider = new SwitchingProvider<SportsGuideViewModel>(component, retainedComponent, self, 26);
      this.subscriptionsViewModelProvider = new SwitchingProvider<SubscriptionsViewModel>(component, retainedComponent, self, 27);
    }

    private SeriesNotificationUseCase createUseCase3() {
      // A new SeriesNotificationUseCase per call over the cached tracker and DeviceRegistration;
      // given to the same five ViewModels that get FavoriteUseCases.
      return new SeriesNotificationUseCase(component.getTrackerProvider.get(), component.provideNotificationHandlerProvider.get());
    }

    // Keys are the fully qualified ViewModel class names.
    @Override
    public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
      // The 17 entries match the expected size and the 17 keys from getActivityModules. Guava's
      // build() throws on a repeated key, and the raw Provider casts are unchecked, so each value
      // must be the provider of the class named by its key.
      return ImmutableMap.<String, Provider<ViewModel>>builderWithExpectedSize(17).put("fi.pridarel.core.cmp.CmpViewModel", ((Provider) cmpViewModelProvider)).put("fi.pridarel.ruutu2.views.capi.content.ContentViewModel", ((Provider) contentViewModelProvider)).put("fi.pridarel.commonutils.crashlytics.CrashReportsViewModel", ((Provider) crashReportsViewModelProvider)).put("fi.pridarel.ruutu2.views.capi.grid.GridViewModel", ((Provider) gridViewModelProvider)).put("fi.pridarel.ruutu2.views.browsing.MainViewModel", ((Provider) mainViewModelProvider)).put("fi.pridarel.ruutu2.views.capi.nav.NavViewModel", ((Provider) navViewModelProvider)).put("fi.pridarel.ruutu2.views.notifications.NotificationsCenterBrowsingViewModel", ((Provider) notificationsCenterBrowsingViewModelProvider)).put("fi.pridarel.ruutu2.views.notifications.NotificationsNavViewModel", ((Provider) notificationsNavViewModelProvider)).put("fi.pridarel.ruutu2.views.notifications.NotificationsSettingsBrowsingViewModel", ((Provider) notificationsSettingsBrowsingViewModelProvider)).put("fi.pridarel.ruutu2.views.capi.page.PageViewModel", ((Provider) pageViewModelProvider)).put("fi.pridarel.ruutu2.views.profilemenu.ProfileMenuViewModel", ((Provider) profileMenuViewModelProvider)).put("fi.pridarel.authentication.views.sacu.SacuViewModel", ((Provider) sacuViewModelProvider)).put("fi.pridarel.ruutu2.views.search.SearchViewModel", ((Provider) searchViewModelProvider)).put("fi.pridarel.ruutu2.views.player.selectepisode.SelectEpisodeViewModel", ((Provider) selectEpisodeViewModelProvider)).put("fi.pridarel.ruutu2.views.capi.sports_guide.SportsFilteringViewModel", ((Provider) sportsFilteringViewModelProvider)).put("fi.pridarel.ruutu2.views.capi.sports_guide.SportsGuideViewModel", ((Provider) sportsGuideViewModelProvider)).put("fi.pridarel.ruutu2.views.subscriptions.SubscriptionsViewModel", ((Provider) subscriptionsViewModelProvider)).build();
    }

    /**
     * Cases reach app singletons through component and per-instance use cases through
     * viewModelComponent.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final DaggerAppComponent component;

      private final RetainedComponentImpl retainedComponent;

      private final ViewModelComponentImpl viewModelComponent;

      private final int id;

      SwitchingProvider(DaggerAppComponent component, RetainedComponentImpl retainedComponent,
          ViewModelComponentImpl viewModelComponent, int id) {
        this.component = component;
        this.retainedComponent = retainedComponent;
        this.viewModelComponent = viewModelComponent;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Example: a ContentViewModel request (id 2) asks for BrowsingUseCases (id 3), which on
        // its first use asks for ContainerContentUseCase (id 4) and so runs the app-level
        // createUseCase. A later GridViewModel from the same instance reuses that BrowsingUseCases
        // but gets new FavoriteUseCases and SeriesNotificationUseCase objects.
        switch (id) {
          case 0: // CmpViewModel
          // This CmpRepository is cached per instance and is a separate controller from the one
          // the splash activity gets.
          return (T) new CmpViewModel(viewModelComponent.cmpRepositoryProvider.get(), CoroutineScopeFactory.provide(component.dispatcherProvider));
          case 1: // CmpRepository
          return (T) CmpControllerFactory.createCmpController(component.cmpDataSourceProvider.get(), component.getTrackerProvider.get());
          case 2: // ContentViewModel
          return (T) new ContentViewModel(viewModelComponent.browsingUseCasesProvider.get(), CoroutineScopeFactory.provide(component.dispatcherProvider), viewModelComponent.createUseCase(), viewModelComponent.createUseCase3(), viewModelComponent.savedStateHandle);
          case 3: // BrowsingUseCases
          // The tracker argument comes from TrackerFactory.provideTracker(appModule), not from the
          // app component's getTrackerProvider.
          return (T) new BrowsingUseCases(component.provideComponentApiProvider2.get(), TrackerFactory.provideTracker(component.appModule), viewModelComponent.containerContentUseCaseProvider.get());
          case 4: // ContainerContentUseCase
          // component.createUseCase is the app-level builder of ContainerContentUseCase. It is not
          // this class's method of the same name, which builds FavoriteUseCases.
          return (T) component.createUseCase();
          case 5: // CrashReportsViewModel
          // Shares the CommonDataStore that injectApplication set on the application.
          return (T) new CrashReportsViewModel(component.commonDataStoreProvider.get());
          case 6: // GridViewModel
          return (T) new GridViewModel(viewModelComponent.browsingUseCasesProvider.get(), CoroutineScopeFactory.provide(component.dispatcherProvider), viewModelComponent.createUseCase(), viewModelComponent.createUseCase3(), viewModelComponent.savedStateHandle);
          case 7: // MainViewModel
          // Its QuickSearchUseCases is cached per instance and draws on app-level search
          // suggestions, OpalApiRepository and LogoApi.
          return (T) new MainViewModel(component.provideNotificationHandlerProvider.get(), viewModelComponent.quickSearchUseCasesProvider.get(), CoroutineScopeFactory.provide(component.dispatcherProvider));
          case 8: // QuickSearchUseCases
          return (T) new QuickSearchUseCases(component.searchSuggestionDatabaseProvider.get(), component.provideOpalApiProvider.get(), component.serviceClientProvider.get());
          case 9: // NavViewModel
          // SearchUseCase and NavigationUseCase both wrap the same cached
          // DynamicGatlingApiRepository.
          return (T) new NavViewModel(viewModelComponent.menuUseCasesProvider.get(), viewModelComponent.videoUseCaseProvider.get(), viewModelComponent.navigationUseCaseProvider.get(), CoroutineScopeFactory.provide(component.dispatcherProvider));
          case 10: // MenuUseCases
          return (T) new MenuUseCases(component.provideBrowsingStructureProvider.get(), component.provideNotificationHandlerProvider.get(), component.getTrackerProvider.get());
          case 11: // SearchUseCase
          return (T) new SearchUseCase(component.provideCosApiProvider.get());
          case 12: // NavigationUseCase
          return (T) new NavigationUseCase(component.provideCosApiProvider.get());
          case 13: // NotificationsCenterBrowsingViewModel
          return (T) new NotificationsCenterBrowsingViewModel(component.provideNotificationHandlerProvider.get());
          case 14: // NotificationsNavViewModel
          return (T) new NotificationsNavViewModel();
          case 15: // NotificationsSettingsBrowsingViewModel
          return (T) new NotificationsSettingsBrowsingViewModel(component.provideNotificationHandlerProvider.get(), component.getTrackerProvider.get(), component.provideCosApiProvider.get());
          case 16: // PageViewModel
          return (T) new PageViewModel(viewModelComponent.browsingUseCasesProvider.get(), viewModelComponent.createUseCase(), viewModelComponent.createUseCase3(), viewModelComponent.savedStateHandle, CoroutineScopeFactory.provide(component.dispatcherProvider));
          case 17: // ProfileMenuViewModel
          // ProfileMenuViewModel alone takes a CoroutineScope, so the provided value goes through
          // kotlinx's CoroutineScope(), which adds a Job when the context has none.
          return (T) new ProfileMenuViewModel(component.getTrackerProvider.get(), viewModelComponent.themeSettingsProvider.get(), viewModelComponent.logOutUseCaseProvider.get(), kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(CoroutineScopeFactory.provide(component.dispatcherProvider)), component.provideNotificationHandlerProvider.get());
          case 18: // ThemeSettingsProvider
          // Cached per instance and built from the application context.
          return (T) new ThemeSettingsProvider(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule));
          case 19: // LogOutUseCase
          // LogOutUseCase and SacuUseCases from the same instance still hold different
          // AuthRepository objects.
          return (T) new LogOutUseCase(component.createAuthRepository(), component.getTrackerProvider.get());
          case 20: // SacuViewModel
          return (T) new SacuViewModel(viewModelComponent.sacuUseCasesProvider.get(), component.getTrackerProvider.get(), CoroutineScopeFactory.provide(component.dispatcherProvider));
          case 21: // SacuUseCases
          return (T) new SacuUseCases(component.createAuthRepository(), component.getTrackerProvider.get());
          case 22: // SearchViewModel
          return (T) new SearchViewModel(viewModelComponent.createUseCase(), viewModelComponent.createUseCase3(), viewModelComponent.browsingUseCasesProvider.get(), CoroutineScopeFactory.provide(component.dispatcherProvider), viewModelComponent.savedStateHandle);
          case 23: // SelectEpisodeViewModel
          // Also takes NavigationUseCase, shared with NavViewModel when both come from the same
          // instance.
          return (T) new SelectEpisodeViewModel(viewModelComponent.browsingUseCasesProvider.get(), CoroutineScopeFactory.provide(component.dispatcherProvider), viewModelComponent.savedStateHandle, viewModelComponent.createUseCase(), viewModelComponent.createUseCase3(), viewModelComponent.navigationUseCaseProvider.get());
          case 24: // SportsFilteringViewModel
          return (T) new SportsFilteringViewModel(viewModelComponent.sportsFilterUseCaseProvider.get(), CoroutineScopeFactory.provide(component.dispatcherProvider));
          case 25: // SportsFilterUseCase
          // Each SportsFilterUseCase gets a new SportsGuideStateRepository. The DataStore
          // underneath is the app singleton, so this state and the ContainerContentUseCase state read
          // the same store.
          return (T) new SportsFilterUseCase(component.createSportsGuideStateRepository(), component.provideCosApiProvider.get());
          case 26: // SportsGuideViewModel
          // Shares the cached SportsFilterUseCase with SportsFilteringViewModel only when both
          // come from the same instance.
          return (T) new SportsGuideViewModel(viewModelComponent.browsingUseCasesProvider.get(), viewModelComponent.sportsFilterUseCaseProvider.get(), viewModelComponent.savedStateHandle, CoroutineScopeFactory.provide(component.dispatcherProvider));
          case 27: // SubscriptionsViewModel
          // CheckoutRepository is the app-level singleton, shared across all instances.
          return (T) new SubscriptionsViewModel(component.provideContentSourceProvider.get());
          default: throw new AssertionError(id);
        }
      }
    }
  }

  // One per Activity. It caches a PermissionChecker for the activity, sets fields on the
  // activities listed in its inject methods, and hands out the ViewModel factory and fragment
  // builders.
  private static final class ActivityComponentImpl extends RuutuViewsHub {
    private Provider<FragmentActivity> fragmentActivityProvider;

    private Provider<PermissionChecker> permissionCheckerProvider;

    private final ActivityComponentImpl self = this;

    private final DaggerAppComponent component;

    private final RetainedComponentImpl retainedComponent;

    private final Activity activity;

    private ActivityComponentImpl(DaggerAppComponent component,
        RetainedComponentImpl retainedComponent, Activity activity) {
      this.component = component;
      this.retainedComponent = retainedComponent;
      this.activity = activity;

      initialize(activity);

    }

    private void initialize(final Activity activity) {
      // SingleCheck caches the first result without locking, so concurrent first calls may each
      // run the case, which returns the stored activity as a FragmentActivity again.
      // PermissionChecker uses DoubleCheck so this activity and all of its fragments share one.
      this.fragmentActivityProvider = SingleCheck.provider(new SwitchingProvider<FragmentActivity>(component, retainedComponent, self, 1));
      this.permissionCheckerProvider = DoubleCheck.provider(new SwitchingProvider<PermissionChecker>(component, retainedComponent, self, 0));
    }

    private AdvancedSettingsActivity injectAdvancedSettingsActivity(
        AdvancedSettingsActivity instance) {
      // Only the tracker is set for this activity.
      OuterActivityFieldInjector.injectDependency(instance, component.getTrackerProvider.get());
      return instance;
    }

    private AuthActivity injectAuthActivity2(AuthActivity instance) {
      AuthActivityFieldInjector.injectAuthRepository(instance, component.getTrackerProvider.get());
      // The PermissionChecker set here is the same one its fragments receive through the activity
      // component.
      AuthActivityFieldInjector.injectUserSession(instance, permissionCheckerProvider.get());
      return instance;
    }

    private BaseCastActivity injectOuterActivity2(BaseCastActivity instance) {
      OuterActivityFieldInjector.injectDependency(instance, component.getTrackerProvider.get());
      return instance;
    }

    private CodeLoginSubmitActivity injectCodeLoginSubmitActivity2(
        CodeLoginSubmitActivity instance) {
      OuterActivityFieldInjector.injectDependency(instance, component.getTrackerProvider.get());
      // After the tracker, sets AuthenticationHelper and the cached DefaultAuthService, whose
      // first use builds ActivationApi and BriveRiaApi with their clients.
      CodeLoginSubmitFieldInjector.injectAuthSession(instance, component.providesAuthenticationHelperProvider.get());
      CodeLoginSubmitFieldInjector.injectSubmitter(instance, component.providesDefaultAuthServiceProvider.get());
      return instance;
    }

    private LaunchUrlActivity injectLaunchUrlActivity2(LaunchUrlActivity instance) {
      // Unlike the other activities here, gets no tracker; only DynamicGatlingApiRepository is
      // set.
      LaunchUrlActivityFieldInjector.injectDependency(instance, component.provideCosApiProvider.get());
      return instance;
    }

    /**
     * Superclass members, the BaseCastActivity tracker, are set before MainActivity's own fields. The
     * other BaseCastActivity subclasses here follow the same order.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      // The tracker goes in through the BaseCastActivity injector, then the two MainActivity
      // fields from the app component.
      OuterActivityFieldInjector.injectDependency(instance, component.getTrackerProvider.get());
      MainActivityFieldInjector.injectCosApi(instance, component.provideCosApiProvider.get());
      MainActivityFieldInjector.injectStructure(instance, component.provideBrowsingStructureProvider.get());
      return instance;
    }

    private NotificationsCenterActivity injectNotificationsCenterActivity(
        NotificationsCenterActivity instance) {
      OuterActivityFieldInjector.injectDependency(instance, component.getTrackerProvider.get());
      // Shares this activity's cached PermissionChecker.
      NotificationsCenterInjector.injectFactory(instance, permissionCheckerProvider.get());
      return instance;
    }

    private SubscriptionsActivity injectSubscriptionsActivity(
        SubscriptionsActivity instance) {
      OuterActivityFieldInjector.injectDependency(instance, component.getTrackerProvider.get());
      return instance;
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Each call makes a new ViewModelComponentBuilder tied to the retained component rather than
      // to this activity, so ViewModels cannot reach activity-level objects such as
      // PermissionChecker.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getActivityModules(), new ViewModelComponentBuilder(component, retainedComponent));
    }

    @Override
    public void inject(NotificationsCenterActivity f) {
      injectNotificationsCenterActivity(f);
    }

    @Override
    public void inject(AdvancedSettingsActivity f) {
      injectAdvancedSettingsActivity(f);
    }

    @Override
    public void injectLaunchUrlActivity(LaunchUrlActivity f) {
      injectLaunchUrlActivity2(f);
    }

    @Override
    public void inject(SubscriptionsActivity f) {
      injectSubscriptionsActivity(f);
    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      injectMainActivity2(mainActivity);
    }

    @Override
    public void injectCodeLoginSubmitActivity(CodeLoginSubmitActivity f) {
      injectCodeLoginSubmitActivity2(f);
    }

    @Override
    public void injectAuthActivity(AuthActivity authActivity) {
      injectAuthActivity2(authActivity);
    }

    @Override
    public void injectOuterActivity(BaseCastActivity outerActivity) {
      injectOuterActivity2(outerActivity);
    }

    @Override
    public dagger.hilt.android.internal.builders.FragmentComponentBuilder fragmentComponentBuilder() {
      // Passes this activity component down, so fragments share its PermissionChecker.
      return new FragmentComponentBuilder(component, retainedComponent, self);
    }

    // Class names of the ViewModels that can be created through this activity.
    public Set<String> getActivityModules() {
      // Hilt's factory makes a ViewModel through getHiltViewModelMap only when its class name is
      // in this set; each key helper must yield the same string used as that ViewModel's map key.
      return ImmutableSet.<String>of(CmpViewModelKey.provide(), ContentViewModelKey.key(), CrashReportsViewModelKey.provide(), GridViewModelKey.key(), MainViewModelKey.key(), NavViewModelKey.key(), NotificationsCenterBrowsingViewModelKey.key(), NotificationsNavViewModelKey.key(), NotificationsSettingsBrowsingViewModelKey.key(), PageViewModelKey.key(), ProfileMenuViewModelKey.viewModelKey(), SacuViewModelKey.provide(), SearchViewModelKey.viewModelKey(), SelectEpisodeViewModelKey.viewModelKey(), SportsFilteringViewModelKey.key(), SportsGuideViewModelKey.key(), SubscriptionsViewModelKey.getKey());
    }

    /**
     * PermissionChecker (id 0) reads the cached FragmentActivity (id 1) of the same activity
     * component.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final DaggerAppComponent component;

      private final RetainedComponentImpl retainedComponent;

      private final ActivityComponentImpl activityComponent;

      private final int id;

      SwitchingProvider(DaggerAppComponent component, RetainedComponentImpl retainedComponent,
          ActivityComponentImpl activityComponent, int id) {
        this.component = component;
        this.retainedComponent = retainedComponent;
        this.activityComponent = activityComponent;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // PermissionChecker
          return (T) new PermissionChecker(activityComponent.fragmentActivityProvider.get());
          case 1: // FragmentActivity
          // The Activity given to ActivityComponentBuilder has to be a FragmentActivity for this
          // binding.
          return (T) ActivityModule_ProvideFragmentActivityFactory.provideFragmentActivity(activityComponent.activity);
          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Per-fragment component that only sets fields and caches nothing; it draws on the app
  // component's ActivityListener and tracker and on the parent activity's PermissionChecker.
  private static final class FragmentComponentImpl extends CapiViewsBase {
    private final FragmentComponentImpl self = this;

    private final DaggerAppComponent component;

    private final RetainedComponentImpl retainedComponent;

    private final ActivityComponentImpl activityComponent;

    private FragmentComponentImpl(DaggerAppComponent component,
        RetainedComponentImpl retainedComponent, ActivityComponentImpl activityComponent,
        Fragment fragment) {
      this.component = component;
      this.retainedComponent = retainedComponent;
      this.activityComponent = activityComponent;

    }

    private BaseFragment injectBaseFragment2(BaseFragment instance) {
      // The BaseFragment, Content, Grid, Page, Search and SelectEpisode fragments all get the same
      // ActivityListener through BaseFragmentFieldInjector.
      BaseFragmentFieldInjector.injectField(instance, component.settingsProvider.get());
      return instance;
    }

    private ContentFragment injectContentFragment2(ContentFragment instance) {
      BaseFragmentFieldInjector.injectField(instance, component.settingsProvider.get());
      // Beyond the shared ActivityListener, ContentFragment also gets the parent activity's
      // PermissionChecker.
      ContentFragmentFieldInjector.injectField(instance, activityComponent.permissionCheckerProvider.get());
      return instance;
    }

    private GridFragment injectGridFragment2(GridFragment instance) {
      BaseFragmentFieldInjector.injectField(instance, component.settingsProvider.get());
      return instance;
    }

    private MenuFragment injectMenuFragment2(MenuFragment instance) {
      // Sets the tracker and the ActivityListener, both app-level singletons.
      MenuFragmentFieldInjector.injectMenuDataSource(instance, component.getTrackerProvider.get());
      MenuFragmentFieldInjector.injectEventLogger(instance, component.settingsProvider.get());
      return instance;
    }

    private NotificationSettingsFragment injectNotificationsFragment(
        NotificationSettingsFragment instance) {
      NotificationsInjector.injectFactory(instance, component.getTrackerProvider.get());
      return instance;
    }

    private NotificationsRationaleFragment injectRationaleFragment(
        NotificationsRationaleFragment instance) {
      // The rationale fragment and its activity hold the same PermissionChecker.
      RationaleFieldSetter.setDelegate(instance, activityComponent.permissionCheckerProvider.get());
      return instance;
    }

    private PageFragment injectPageFragment(PageFragment instance) {
      BaseFragmentFieldInjector.injectField(instance, component.settingsProvider.get());
      return instance;
    }

    private ProfileMenuFragment injectProfileMenuFragment(ProfileMenuFragment instance) {
      ProfileMenuFieldSetter.setViewModel(instance, component.settingsProvider.get());
      return instance;
    }

    private SearchFragment injectSearchFragment(SearchFragment instance) {
      BaseFragmentFieldInjector.injectField(instance, component.settingsProvider.get());
      return instance;
    }

    private SelectEpisodeFragment injectSelectEpisodeFragment(SelectEpisodeFragment instance) {
      BaseFragmentFieldInjector.injectField(instance, component.settingsProvider.get());
      return instance;
    }

    private SportsFilteringDialog injectSportsFilteringFragment(SportsFilteringDialog instance) {
      SportsFilteringInjector.injectFactory(instance, component.settingsProvider.get());
      return instance;
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Delegates to the activity, so ViewModels asked for by a fragment use the same key set and
      // a builder tied to the same retained component.
      return activityComponent.getHiltInternalFactoryFactory();
    }

    @Override
    public void inject(NotificationSettingsFragment f) {
      injectNotificationsFragment(f);
    }

    @Override
    public void inject(SelectEpisodeFragment f) {
      injectSelectEpisodeFragment(f);
    }

    @Override
    public void inject(SearchFragment f) {
      injectSearchFragment(f);
    }

    @Override
    public void inject(NotificationsCenterFragment f) {
    }

    @Override
    public void injectGridFragment(GridFragment f) {
      injectGridFragment2(f);
    }

    @Override
    public void inject(SportsFilteringDialog f) {
      injectSportsFilteringFragment(f);
    }

    @Override
    public void injectMenuFragment(MenuFragment f) {
      injectMenuFragment2(f);
    }

    @Override
    public void inject(ProfileMenuFragment f) {
      injectProfileMenuFragment(f);
    }

    @Override
    public void inject(NotificationsRationaleFragment f) {
      injectRationaleFragment(f);
    }

    @Override
    public void injectBaseFragment(BaseFragment f) {
      injectBaseFragment2(f);
    }

    @Override
    public void injectContentFragment(ContentFragment f) {
      injectContentFragment2(f);
    }

    @Override
    public void inject(SportsGuideFragment f) {
    }

    @Override
    public void inject(PageFragment f) {
      injectPageFragment(f);
    }
  }

  // service() throws NullPointerException on null, and build() throws IllegalStateException if
  // service() was never called.
  private static final class ServiceComponentBuilder implements dagger.hilt.android.internal.builders.ServiceComponentBuilder {
    private Service service;

    private final DaggerAppComponent component;

    private ServiceComponentBuilder(DaggerAppComponent component) {
      this.component = component;
    }

    @Override
    public NotificationsBase build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceInjectorImpl(component, service);
    }

    @Override
    public ServiceComponentBuilder service(Service s) {
      this.service = Preconditions.checkNotNull(s);
      return this;
    }
  }

  // Needs a SavedStateHandle before build(); each build() makes a new ViewModelComponentImpl, so
  // use cases cached in one are not shared with another.
  private static final class ViewModelComponentBuilder implements dagger.hilt.android.internal.builders.ViewModelComponentBuilder {
    private SavedStateHandle savedStateHandle;

    private final DaggerAppComponent component;

    private final RetainedComponentImpl retainedComponent;

    private ViewModelComponentBuilder(DaggerAppComponent component,
        RetainedComponentImpl retainedComponent) {
      this.component = component;
      this.retainedComponent = retainedComponent;
    }

    @Override
    public RuutuBaseActivity build() {
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      return new ViewModelComponentImpl(component, retainedComponent, savedStateHandle);
    }

    @Override
    public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelComponentBuilder viewModelLifecycle(dagger.hilt.android.ViewModelLifecycle lifecycle) {
      return this;
    }
  }

  // fragment() must be called with a non-null Fragment before build(), or build() throws
  // IllegalStateException.
  private static final class FragmentComponentBuilder implements dagger.hilt.android.internal.builders.FragmentComponentBuilder {
    private Fragment fragment;

    private final DaggerAppComponent component;

    private final RetainedComponentImpl retainedComponent;

    private final ActivityComponentImpl activityComponent;

    private FragmentComponentBuilder(DaggerAppComponent component,
        RetainedComponentImpl retainedComponent, ActivityComponentImpl activityComponent) {
      this.component = component;
      this.retainedComponent = retainedComponent;
      this.activityComponent = activityComponent;
    }

    @Override
    public CapiViewsBase build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentComponentImpl(component, retainedComponent, activityComponent, fragment);
    }

    @Override
    public FragmentComponentBuilder fragment(Fragment f) {
      this.fragment = Preconditions.checkNotNull(f);
      return this;
    }
  }

  // activity() must come first; the stored activity is what id 1 in the activity switch returns as
  // a FragmentActivity.
  private static final class ActivityComponentBuilder implements dagger.hilt.android.internal.builders.ActivityComponentBuilder {
    private Activity activity;

    private final DaggerAppComponent component;

    private final RetainedComponentImpl retainedComponent;

    private ActivityComponentBuilder(DaggerAppComponent component,
        RetainedComponentImpl retainedComponent) {
      this.component = component;
      this.retainedComponent = retainedComponent;
    }

    @Override
    public ActivityComponentBuilder activity(Activity a) {
      this.activity = Preconditions.checkNotNull(a);
      return this;
    }

    @Override
    public RuutuViewsHub build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityComponentImpl(component, retainedComponent, activity);
    }
  }

  // Needs no inputs; each build() yields a fresh retained component.
  private static final class ActivityRetainedComponentBuilder implements dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder {
    private final DaggerAppComponent component;

    private ActivityRetainedComponentBuilder(DaggerAppComponent component) {
      this.component = component;
    }

    @Override
    public HiltActivityBase build() {
      return new RetainedComponentImpl(component);
    }
  }

  // Collects the four modules for one DaggerAppComponent; only the context module has a setter.
  public static final class AppComponentBuilder {
    private ApplicationContextModule applicationContextModule;

    private DispatcherProvider dispatcherProvider;

    private DatabaseModule databaseModule;

    private AppModule appModule;

    private AppComponentBuilder() {
    }

    public AppComponentBuilder applicationContextModule(ApplicationContextModule applicationContextModule) {
      // A null argument throws NullPointerException here rather than at build().
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    // Modules not set by the caller are created with their default constructors.
    public SearchSuggestionBase build() {
      // Throws IllegalStateException when applicationContextModule() was never called.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      // With no setters for them, these three are null on a first build() and so are created
      // fresh; a second build() on the same builder reuses those three modules but returns a
      // separate component with its own singletons.
      if (dispatcherProvider == null) {
        this.dispatcherProvider = new DispatcherProvider();
      }
      if (databaseModule == null) {
        this.databaseModule = new DatabaseModule();
      }
      if (appModule == null) {
        this.appModule = new AppModule();
      }
      return new DaggerAppComponent(applicationContextModule, dispatcherProvider, databaseModule, appModule);
    }
  }
}
