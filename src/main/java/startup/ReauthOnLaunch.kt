/*
 * Refreshes authentication when the app launches. A logged-out account only resets the
 * ReAuthenticator. A logged-in account runs a full reauthentication on the io scheduler; success
 * is logged and failure is reported as a warning. The call returns without waiting for the result.
 */
package startup

import fk.BaseAnalyticsTracker
import app.auth3.ReAuthenticationResult
import fi.pridarel.core.authentication.ReAuthenticator
import fi.pridarel.core.authentication.ReauthenticationOptions
import io.reactivex.schedulers.Schedulers
import logging.Log2
import app.logging2.ErrorReporter
import app.logging2.getClassName

class ReauthOnLaunch {
    private fun onReauthenticated(result: ReAuthenticationResult) {
        Log2.tree.info(getClassName(), "Reauthenticated user on app launch")
    }

    private fun onReauthError(e: Throwable) {
        ErrorReporter.warning("Failed to reauthenticate user on app launch", e)
    }

    fun reauthenticateIfNeeded(
        pridarelEnv: BaseAnalyticsTracker,
        authUtils: ReAuthenticator,
    ) {
        // Reset replaces reauthentication for logged-out accounts, so no network call is made.
        if (!pridarelEnv.getAccount().isLoggedIn) {
            authUtils.reset()
        } else {
            authUtils
                .reAuthenticate(ReauthenticationOptions.FullReauthentication)
                .toObservable()
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { result -> onReauthenticated(result) },
                    { e -> onReauthError(e) },
                )
        }
    }
}
