package fi.pridarel.core.authentication

import app.auth3.ReAuthenticationResult
import io.reactivex.Single

interface ReAuthenticator {
    fun reAuthenticate(options: ReauthenticationOptions): Single<ReAuthenticationResult>

    /** Drops whatever an anonymous user still has stored. */
    fun reset()
}
