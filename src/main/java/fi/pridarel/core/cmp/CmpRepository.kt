/*
 * Contract the app uses for consent management: fetching the config, a flow of consent UI
 * instances tied to an activity and client, and applying the user's consents.
 */
package fi.pridarel.core.cmp

import androidx.appcompat.app.AppCompatActivity
import com.sourcepoint.cmplibrary.SpClient
import com.sourcepoint.cmplibrary.SpConsentLib
import com.sourcepoint.cmplibrary.model.exposed.SPConsents as UserConsents
import kotlinx.coroutines.flow.Flow

interface CmpRepository {
    suspend fun fetchConfig(): CmpConsentConfig

    fun observeCmpEvents(activity: AppCompatActivity, localSpClient: SpClient): Flow<SpConsentLib>

    suspend fun applyConsents(consents: UserConsents)
}
