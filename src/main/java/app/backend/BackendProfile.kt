/*
 * Holds one immutable set of base URLs, one for each backend service. It also holds a flag for
 * production API keys, the login environment name and an optional structure URL finalization
 * value. Data class equality compares all of these fields.
 */
package app.backend

data class BackendProfile(
    val fenravoApiUrl: String,
    val gatlingApiUrl: String,
    val dynamicGatlingApiUrl: String,
    val structureApiUrl: String,
    val meldeZoUrl: String,
    val playlistApiUrl: String,
    val maxwellApiUrl: String,
    val componentApiUrl: String,
    val opalApiUrl: String,
    val novelistApiUrl: String,
    val briveRiaApiUrl: String,
    val historyApiUrl: String,
    val deviceApiUrl: String,
    val tntApiUrl: String,
    val videoAnalyticsConfigUrl: String,
    val bookmarkApiUrl: String,
    val mccApiUrl: String,
    val surfApiUrl: String,
    val useProdAPIKeys: Boolean,
    val loginAPIsEnv: String,
    val structureUrlFinalization: String?,
)
