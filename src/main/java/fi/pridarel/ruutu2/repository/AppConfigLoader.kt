/*
 * Fetches the "android" behaviour config from the environment's structure repository, converts it
 * to an AppBehaviourConfig and sets it as the session's ad state. loadAppConfig returns before the
 * result arrives, and a failure only logs a warning.
 */
package fi.pridarel.ruutu2.repository

import fi.pridarel.ruutu2.RuutuApplication
import logging.Log2 as Log
import ruutu.player.AppSession
import unnamed.AppConfigResponse
import unnamed.AppBehaviourConfig

class AppConfigLoader {

    private fun toConfig(it: AppConfigResponse): AppBehaviourConfig =
        AppBehaviourConfig.from(it)

    private fun applyConfig(pridarelEnv: AppSession, it: AppBehaviourConfig) {
        Log.info("Retrieved App behaviour config.")
        pridarelEnv.setAdState(it)
    }

    private fun onConfigError(e: Throwable) {
        Log.warn("Failed to retrieve App behaviour config.")
    }

    fun loadAppConfig() {
        // The cast runs before the request starts, so a pridarelEnv that is not an AppSession
        // throws here and nothing is fetched.
        val pridarelEnv = RuutuApplication.getEnv().pridarelEnv as AppSession
        RuutuApplication.getEnv().structureRepository
            .getAppConfig("android")
            .map(::toConfig)
            .subscribe(
                { applyConfig(pridarelEnv, it) },
                { onConfigError(it) }
            )
    }
}
