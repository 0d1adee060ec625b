/*
 * Extends the base analytics tracker and takes its live-stream flag from the environment options.
 * It also holds an AppBehaviourConfig that callers set after construction.
 */
package ruutu.player

import app.backend.BackendProfile
import app.logger.LoggerService
import fi.pridarel.core.authentication.AuthStateStore
import fk.AppEnvironment
import fk.BaseAnalyticsTracker
import unnamed.AppBehaviourConfig

/** The app's tracker; also holds the app behaviour config fetched at launch. */
class AppSession(
    options: AppEnvironment,
    account: AuthStateStore,
    backendProfile: BackendProfile,
    analyticsApi: LoggerService,
) : BaseAnalyticsTracker(options, account, backendProfile, analyticsApi) {

    override val isLiveStream: Boolean
        get() = getOptions().isLiveStream

    /**
     * Null until setAdState is first called; only this class can assign it.
     */
    var adState: AppBehaviourConfig? = null
        private set

    fun setAdState(config: AppBehaviourConfig) {
        adState = config
    }
}
