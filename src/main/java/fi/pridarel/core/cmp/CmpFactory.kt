package fi.pridarel.core.cmp

import fk.BaseAnalyticsTracker

/**
 * Builds a DefaultCmpUseCases from the given data source and tracker.
 */
object CmpFactory {

    fun createRepository(
        cmpRepository: CmpDataSource, pridarelEnv: BaseAnalyticsTracker
    ): CmpRepository {
        return DefaultCmpUseCases(cmpRepository, pridarelEnv)
    }
}
