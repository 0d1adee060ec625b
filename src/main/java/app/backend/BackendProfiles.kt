/*
 * Defines the variant, environment and service enums, and builds the backend profile for a
 * variant. It also groups environment names into lists by purpose. Each list holds names as
 * strings, because an enum's toString returns its declared name. The variant changes only the
 * structure API host in the profile; no environment is taken as input.
 */
package app.backend

object BackendProfiles {

    /**
     * Holds every Environment name except Custom, in declared order.
     */
    val allEnvironments = listOf(
        Environment.Production.toString(),
        Environment.Beta.toString(),
        Environment.Staging.toString(),
        Environment.Dev.toString()
    )

    /**
     * Holds Production, Staging and Dev, leaving out Beta and Custom; the sentry, analytics and
     * debug lists below hold the same three names.
     */
    val apiKeyEnvironments = listOf(
        Environment.Production.toString(),
        Environment.Staging.toString(),
        Environment.Dev.toString()
    )

    val sentryEnvironments = listOf(
        Environment.Production.toString(),
        Environment.Staging.toString(),
        Environment.Dev.toString()
    )

    val analyticsEnvironments = listOf(
        Environment.Production.toString(),
        Environment.Staging.toString(),
        Environment.Dev.toString()
    )

    /**
     * Holds only Production and Staging, which is a subset of the three-name lists.
     */
    val stableEnvironments = listOf(
        Environment.Production.toString(),
        Environment.Staging.toString()
    )

    val debugEnvironments = listOf(
        Environment.Production.toString(),
        Environment.Staging.toString(),
        Environment.Dev.toString()
    )

    /**
     * Maps a variant to the lowercase label spliced into the structure API host; because the when
     * is exhaustive, any added Variant needs its own branch here.
     */
    private fun variantKey(variant: Variant): String =
        when (variant) {
            Variant.Ruutu -> "ruutu"
            Variant.Supla -> "supla"
        }

    /**
     * Every field is a fixed literal except structureApiUrl, which becomes structure-api.supla for
     * Supla and structure-api.ruutu for Ruutu. The profile always asks for production API keys and
     * the Production login environment, and it leaves structureUrlFinalization null.
     */
    fun createBackendProfile(variant: Variant): BackendProfile =
        BackendProfile(
            fenravoApiUrl = "https://gateway.content-api.example/",
            gatlingApiUrl = "https://gatling.broadcaster.example/",
            dynamicGatlingApiUrl = "https://dynamic-gatling.broadcaster.example/cos/",
            structureApiUrl = "https://structure-api.${variantKey(variant)}.example/api/",
            meldeZoUrl = "https://prod-dealer.commerce.broadcaster.example",
            playlistApiUrl = "https://supla-playlist.services.broadcaster.example",
            maxwellApiUrl = "https://prod-maxwell.xb-api.example:8082",
            componentApiUrl = "https://prod-component-api.services.broadcaster.example/api/",
            opalApiUrl = "https://opal.ovp.broadcaster.example",
            novelistApiUrl = "https://novelist.broadcaster.example/",
            briveRiaApiUrl = "https://auth-api.ovp.broadcaster.example",
            historyApiUrl = "https://history-api.ovp.broadcaster.example",
            deviceApiUrl = "https://device-api.ovp.broadcaster.example",
            tntApiUrl = "https://tnt-production.analytics.broadcaster.example/2020-10-14/",
            videoAnalyticsConfigUrl = "https://sf.ovp.broadcaster.example",
            bookmarkApiUrl = "https://bookmark-api.ovp.broadcaster.example",
            mccApiUrl = "https://mcc.ovp.broadcaster.example",
            surfApiUrl = "https://surf-api.services.broadcaster.example/",
            useProdAPIKeys = true,
            loginAPIsEnv = Environment.Production.toString(),
            structureUrlFinalization = null
        )

    enum class BackendService {
        Capi,
        StructureApi,
        Mcc,
        Gatling,
        Tnt,
        LoginApis
    }

    enum class Variant {
        Supla,
        Ruutu
    }

    /**
     * The lists above store these names through toString, so renaming a constant changes the
     * strings they hold.
     */
    enum class Environment {
        Production,
        Beta,
        Staging,
        Dev,
        Custom
    }
}
