/*
 * Hands the login screen's SSO URL lookup, SSO code login and social login straight to the auth
 * repository; failures it throws reach the caller unchanged.
 */
package fi.pridarel.authentication.domain.usecase

import auth.LoginType
import authrepo.AuthRepository
import fk.BaseAnalyticsTracker

/** The login screen's steps. */
class SacuUseCases(private val authRepository: AuthRepository, pridarelEnv: BaseAnalyticsTracker) {
    fun getSsoUrl(): String = authRepository.getSsoUrl()

    suspend fun loginSSO(code: String, state: String) = authRepository.loginSso(code, state)

    suspend fun loginSocial(type: LoginType, accessToken: String, email: String) =
        authRepository.loginSocial(type, accessToken, email)
}
