package app.identity

import app.briveria.BriveRiaApi
import auth.AuthRepository
import env.AppEnvironment
import fi.pridarel.authentication.data.repository.SacuAuthRepository
import identity.MobileIdentityApi

object AuthenticationRepositoryModule {
    /**
     * Callers see SacuAuthRepository only as AuthRepository. It needs both the mobile identity API
     * and the OVP auth API.
     */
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
