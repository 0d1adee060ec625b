/*
 * Holds the app-wide dependencies and runs startup in two steps. initDependencies copies each
 * dependency from the Hilt application entry point into the lateinit fields, then builds the
 * initializer and the cast player. initialize then uses those fields to start analytics, metrics,
 * device registration, a service and logo loading, and to subscribe to account and consent
 * streams. Calling initialize first throws UninitializedPropertyAccessException at the first
 * unassigned field. Rx subscriptions made during startup are collected in one CompositeDisposable.
 */
package fi.pridarel.ruutu2

import android.app.Application
import android.content.Context
import android.content.Intent
import dagger.hilt.android.EntryPointAccessors
import fk.BaseAnalyticsTracker
import app.checkout.CheckoutRepository
import app.content.model.MediaRepository
import surf.SurfRepository
import fi.pridarel.browsing.bookmark.BookmarkRepository
import fi.pridarel.browsing.componentapi.api.ComponentApiRepository
import fi.pridarel.browsing.structure.StructureApiRepository
import fi.pridarel.core.authentication.AuthenticationHelper
import fi.pridarel.core.authentication.ReAuthenticator
import fi.pridarel.core.cmp.AdobeCdpSetup
import fi.pridarel.core.cos.api.DynamicGatlingApiRepository
import fi.pridarel.core.opal.api.OpalApiRepository
import fi.pridarel.googlecast.casting.CastPlayer
import fi.pridarel.ruutu2.common.notifications.DeviceRegistration
import fi.pridarel.ruutu2.common.notifications.TNTHandlerService
import fi.pridarel.ruutu2.repository.ApplicationInitializer
import fi.pridarel.ruutu2.repository.VideoHistoryRepository
import io.reactivex.Observable as p_2
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import metrics.MetricsReporter
import playback.PlaybackRightsManager
import startup.LogoLoader
import app.analytics.Analytics
import mediaapi.AuthorizedRepository

class RuutuApplication2 {
    lateinit var gatlingApiRepository: AuthorizedRepository
    lateinit var dealerRepositoryV2: CheckoutRepository
    lateinit var pridarelEnv: BaseAnalyticsTracker
    lateinit var reAuthenticationProvider: AuthenticationHelper
    lateinit var googleCastManager: CastPlayer
    lateinit var structureRepository: StructureApiRepository
    lateinit var componentApiRepository: ComponentApiRepository
    lateinit var dynamicGatlingApiRepository: DynamicGatlingApiRepository
    lateinit var surfRepository : SurfRepository
    lateinit var videoHistoryRepository: VideoHistoryRepository
    lateinit var opalApiRepository: OpalApiRepository
    lateinit var logoInitializer: LogoLoader
    lateinit var playbackRightsManager: PlaybackRightsManager
    lateinit var mccRepository: MediaRepository
    lateinit var tntRepository : DeviceRegistration
    lateinit var bookmarkRepository: BookmarkRepository

    private val disposables = CompositeDisposable()
    private lateinit var initializationHandler: ApplicationInitializer

    fun initDependencies(applicationContext: Context) {
        // Looks up DependenciesInterface from the application component, so applicationContext
        // must come from a Hilt application; every getter below is read from this one deps object.
        val deps = EntryPointAccessors.fromApplication(applicationContext, RuutuApplication2.DependenciesInterface::class.java)

        pridarelEnv = deps.pridarelEnv
        reAuthenticationProvider = deps.reAuthenticationProvider
        // The helper receives the ReAuthenticator right after it is stored, before CastPlayer is
        // given deps.reAuthenticationProvider below.
        reAuthenticationProvider.setReAuthenticator(deps.authenticationRepository)
        gatlingApiRepository = deps.gatlingApiRepository
        structureRepository = deps.structureRepository
        dynamicGatlingApiRepository = deps.dynamicGatlingApiRepository
        dealerRepositoryV2 = deps.dealerRepositoryV2
        surfRepository = deps.surfRepository
        videoHistoryRepository = deps.videoHistoryRepository
        componentApiRepository = deps.componentApiRepository
        opalApiRepository = deps.opalApiRepository
        playbackRightsManager = deps.playbackRightsManager
        logoInitializer = deps.logoInitializer
        tntRepository = deps.tntRepository
        mccRepository = deps.mccRepository
        bookmarkRepository = deps.bookmarkRepository

        // The same ReAuthenticator also goes to ApplicationInitializer; it has no field of its own
        // and is used only here and in setReAuthenticator.
        initializationHandler = ApplicationInitializer(deps.pridarelEnv, deps.authenticationRepository)
        // The cast player is built here rather than injected; each of the two trailing lambdas
        // returns Observable.never(), a stream that emits nothing and never terminates.
        googleCastManager = CastPlayer(
            applicationContext,
            deps.pridarelEnv,
            deps.opalApiRepository,
            deps.mccRepository,
            deps.reAuthenticationProvider,
            { p_2.never() },
            { p_2.never()
            }
        )
    }

    fun initialize(application: Application) {
        // pridarelEnv must already be assigned here, or this call throws
        // UninitializedPropertyAccessException.
        Analytics.init(application.applicationContext, pridarelEnv)
        MetricsReporter.init(
            application.applicationContext,
            pridarelEnv,
            "APP_ID_PLACEHOLDER"
        )
        googleCastManager.seekToStart()
        tntRepository.start()
        application.startService(Intent(application.applicationContext, TNTHandlerService::class.java))
        // The Disposable returned by connect() and the bookmark subscriptions are kept in
        // disposables together with the observers added below.
        disposables.add(videoHistoryRepository.connect())
        disposables.add(bookmarkRepository.subscriptions)
        logoInitializer.loadLogos()
        // Account observation is subscribed before initializationHandler.initialize runs, and
        // consent observation after it, so consent handling is set up last.
        observeAccountChanges()
        initializationHandler.initialize(application)
        observeConsentChanges()
    }

    // Refreshes the analytics user properties whenever the user role or the OVP auth token changes
    private fun observeAccountChanges() {
        // map { } turns every role or token emission into Unit, so the two differently typed
        // streams can be merged and any emission from either triggers a refresh.
        val observable1 = pridarelEnv.getAccount().getUserRole().map { }
        val observable2 = pridarelEnv.getAccount().latestBriveRiaToken().map { }
        disposables.add(
            p_2.merge(observable1, observable2)
                .observeOn(Schedulers.io())
                .subscribe {
                    // Runs on an io scheduler thread because of the observeOn above, once per
                    // emission, so a role change followed by a token change refreshes twice.
                    Analytics.setUserProperties(pridarelEnv)
                }
        )
    }

    // Starts the consent setup once, on the first consent emission
    private fun observeConsentChanges() {
        disposables.add(
            pridarelEnv.getAccount().observeConsent().distinctUntilChanged().take(1)
                .subscribe { AdobeCdpSetup.applyConsents(pridarelEnv) {
                    // The callback value is compared with true, so the experience event is sent
                    // only when it is exactly true; false or null sends nothing.
                    if (it == true) { AdobeCdpSetup.sendExperienceEvent(pridarelEnv)
                    }
                } }
        )
    }

    /**
     * Lists what initDependencies reads from the entry point; authenticationRepository is the only
     * member without a matching field and is read twice.
     */
    interface DependenciesInterface {
        val mccRepository: MediaRepository
        val opalApiRepository: OpalApiRepository
        val structureRepository: StructureApiRepository
        val pridarelEnv: BaseAnalyticsTracker
        val tntRepository: DeviceRegistration
        val logoInitializer: LogoLoader
        val authenticationRepository: ReAuthenticator
        val dynamicGatlingApiRepository: DynamicGatlingApiRepository
        val dealerRepositoryV2: CheckoutRepository
        val videoHistoryRepository: VideoHistoryRepository
        val playbackRightsManager: PlaybackRightsManager
        val reAuthenticationProvider: AuthenticationHelper
        val gatlingApiRepository: AuthorizedRepository
        val componentApiRepository: ComponentApiRepository
        val surfRepository: SurfRepository
        val bookmarkRepository: BookmarkRepository
    }
}
