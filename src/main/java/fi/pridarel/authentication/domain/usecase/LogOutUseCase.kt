/*
 * Runs the auth repository's logout as one suspending step.
 */
package fi.pridarel.authentication.domain.usecase

import authrepo.AuthRepository
import fk.BaseAnalyticsTracker

class LogOutUseCase(private val authRepository: AuthRepository, pridarelEnv: BaseAnalyticsTracker) {
    suspend operator fun invoke() = authRepository.logout()
}
