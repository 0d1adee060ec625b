/*
 * Checks that CmpConsentConfig.fromApiResponse takes pmId from privacy_manager_id in the app's
 * cmp_config, and that an app without cmp_config gives a config whose isNotEmpty is false.
 */
package fi.pridarel.core.cmp

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import unnamed.AppConfigResponse

class CmpConsentConfigTest {

    private fun parse(app: String) = CmpConsentConfig.fromApiResponse(
        Gson().fromJson("""{"apps":{"apps":[$app]}}""", AppConfigResponse::class.java)
    )

    @Test
    fun appConfigWithoutCmpConfigGivesTheEmptyConfig() {
        assertEquals("pm-1", parse("""{"cmp_config":{"privacy_manager_id":"pm-1","sppd":"pd"}}""").pmId)
        assertFalse(parse("{}").isNotEmpty())
    }
}
