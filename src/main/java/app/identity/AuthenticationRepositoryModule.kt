/*
 * Builds the AuthRepository as a new SacuAuthRepository on each call, passing on the identity API,
 * the BriveRia API and the environment object. AppEnvironment and MobileIdentityApi are import
 * aliases of other types.
 */
package app.identity

import app.briveria.BriveRiaApi
import authrepo.AuthRepository
import fk.BaseAnalyticsTracker as AppEnvironment
import fi.pridarel.authentication.data.repository.SacuAuthRepository
import accounts.AuthService as MobileIdentityApi

object AuthenticationRepositoryModule {
    fun createAuthenticationRepository(
        mobileIdentityApi: MobileIdentityApi,
        briveRiaApi: BriveRiaApi,
        pridarelEnv: AppEnvironment
    ): AuthRepository =
        SacuAuthRepository(
            mobileIdentityApi = mobileIdentityApi,
            briveRiaApi = briveRiaApi,
            pridarelEnv = pridarelEnv
        )
}
