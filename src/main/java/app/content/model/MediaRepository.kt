/*
 * Loads the MCC configuration of one media id and emits it once as a MediaConfiguration. The
 * Authorization value is chosen first: none for a logged-out user, the stored OVP token while it
 * is valid, and otherwise a token from OVP re-authentication.
 */
package app.content.model

import app.playback2.MediaConfiguration
import com.google.gson.Gson
import fi.pridarel.core.authentication.AuthenticationHelper
import fi.pridarel.core.authentication.ReauthenticationOptions
import fi.pridarel.core.mcc.MccResponse
import fk.BaseAnalyticsTracker
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.HttpException

class MediaRepository(
    private val mccApi: MccApi,
    private val reAuthenticationProvider: AuthenticationHelper,
    private val gson: Gson,
    private val pridarelEnv: BaseAnalyticsTracker,
) {
    /** A logged-in user's call carries a valid OVP token; an HTTP error body is read as MccResponse.Error. */
    fun observeMetadata(id: String): Observable<MediaConfiguration> =
        authorization()
            .flatMap { authorization -> mccApi.getMedia(id, authorization.ifEmpty { null }) }
            .onErrorResumeNext { e: Throwable ->
                if (e is HttpException) Single.just(MccResponse.parseHttpException(e, gson)) else Single.error(e)
            }
            .map { MediaConfiguration(it) }
            .toObservable()

    /**
     * Both account reads go through the tracker at call time. An HttpException from
     * re-authentication also reaches observeMetadata's handler and becomes an MccResponse.Error.
     */
    private fun authorization(): Single<String> {
        val token = pridarelEnv.getAccount().briveRiaToken
        return when {
            // The empty string becomes a null header in observeMetadata, so Retrofit sends the
            // request without Authorization.
            !pridarelEnv.getAccount().isLoggedIn -> Single.just("")
            token.isValid() -> Single.just(token.asBearerToken())
            else -> reAuthenticationProvider.reauthenticate(ReauthenticationOptions.OVPReauthentication)
                .map { it.newAuthenticationStatus.briveRiaToken.asBearerToken() }
        }
    }
}
