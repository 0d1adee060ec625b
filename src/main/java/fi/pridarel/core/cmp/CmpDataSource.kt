/*
 * Source of consent-management data: loading the configuration, building the consent UI for an
 * activity with the login state and property name, and saving a user's consent against a config
 * and the tracker.
 */
package fi.pridarel.core.cmp

import android.app.Activity
import fk.BaseAnalyticsTracker
import com.sourcepoint.cmplibrary.SpClient
import com.sourcepoint.cmplibrary.SpConsentLib
import com.sourcepoint.cmplibrary.model.exposed.SPConsents as UserConsents

interface CmpDataSource {
    suspend fun fetchConfig(): CmpConsentConfig
    fun createView(
        activity: Activity,
        client: SpClient,
        userIsLoggedIn: Boolean,
        propertyName: String
    ): SpConsentLib

    suspend fun saveConsent(
        cmpConfig: CmpConsentConfig,
        consent: UserConsents,
        pridarelEnv: BaseAnalyticsTracker
    )
}
