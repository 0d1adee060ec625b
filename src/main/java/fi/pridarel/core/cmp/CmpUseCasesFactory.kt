/*
 * Builds the consent data source as a new DefaultCmpRepository over the app config API, context
 * and tracker on each call.
 */
package fi.pridarel.core.cmp

import android.content.Context
import fk.BaseAnalyticsTracker
import mediaapi.AppConfigApi

object CmpUseCasesFactory {

    fun createCmpUseCases(
        appConfigApi: AppConfigApi, context: Context, pridarelEnv: BaseAnalyticsTracker
    ): CmpDataSource {
        return DefaultCmpRepository(appConfigApi, context, pridarelEnv)
    }
}
