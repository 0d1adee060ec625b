/*
 * Root object of the response; AppBehaviourConfig.from reads its first app through apps.apps.
 */
package unnamed

import androidx.annotation.Keep

@Keep
data class AppConfigResponse(
    val apps: Apps = Apps()
)
