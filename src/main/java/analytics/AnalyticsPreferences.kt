/*
 * Keeps the debug menu's backend choices as strings in one private preferences file and turns them
 * into a BackendProfile. Each getter and setter pair reads or writes one key: the BackendService
 * enum names, plus "overall", "capi_client" and "custom_base_url". backendProfile reads the keys
 * again on every call, so a changed choice shows up in the next profile built, not in ones already
 * made.
 */
package analytics

import android.content.Context
import app.backend.BackendProfile
import app.backend.BackendProfiles.BackendService
import app.backend.BackendProfiles.Environment

/**
 * The debug menu's backend environment per service, stored in SharedPreferences. A service set to
 * Custom is served from the stored base URL, at its path under it.
 */
object AnalyticsPreferences {
    /**
     * The file is looked up on every access rather than held, so any Context can be passed.
     */
    private fun prefs(context: Context) = context.getSharedPreferences("backend_environments", Context.MODE_PRIVATE)
    /**
     * Keys that were never set read as the Production environment's string unless a default is
     * given; the !! relies on getString returning the non-null default for an absent key.
     */
    private fun get(context: Context, key: String, default: String = Environment.Production.toString()) =
        prefs(context).getString(key, default)!!
    /**
     * apply writes to disk in the background, but the next get already sees the new value.
     */
    private fun set(context: Context, key: String, value: String) = prefs(context).edit().putString(key, value).apply()

    /**
     * The client and the custom base URL default to the empty string rather than to Production.
     */
    fun getCapiClientPreference(context: Context) = get(context, "capi_client", "")
    fun setCapiClientPreference(context: Context, value: String) = set(context, "capi_client", value)
    fun getCustomBaseUrl(context: Context) = get(context, "custom_base_url", "")
    fun setCustomBaseUrl(context: Context, value: String) = set(context, "custom_base_url", value)
    /**
     * The overall choice drives the services that have no key of their own in backendProfile.
     */
    fun getOverallBackendPreference(context: Context) = get(context, "overall")
    fun setOverallBackendPreference(context: Context, value: String) = set(context, "overall", value)
    /**
     * Each service key is the BackendService constant's name, so renaming a constant leaves its
     * stored choice unread.
     */
    fun getCapiBackendPreference(context: Context) = get(context, BackendService.Capi.name)
    fun setCapiBackendPreference(context: Context, value: String) = set(context, BackendService.Capi.name, value)
    fun getStructureApiBackendPreference(context: Context) = get(context, BackendService.StructureApi.name)
    fun setStructureApiBackendPreference(context: Context, value: String) = set(context, BackendService.StructureApi.name, value)
    fun getMccBackendPreference(context: Context) = get(context, BackendService.Mcc.name)
    fun setMccBackendPreference(context: Context, value: String) = set(context, BackendService.Mcc.name, value)
    fun getGatlingBackendPreference(context: Context) = get(context, BackendService.Gatling.name)
    fun setGatlingBackendPreference(context: Context, value: String) = set(context, BackendService.Gatling.name, value)
    fun getTntBackendPreference(context: Context) = get(context, BackendService.Tnt.name)
    fun setTntBackendPreference(context: Context, value: String) = set(context, BackendService.Tnt.name, value)
    fun getLoginApisBackendPreference(context: Context) = get(context, BackendService.LoginApis.name)
    fun setLoginApisBackendPreference(context: Context, value: String) = set(context, BackendService.LoginApis.name, value)

    /** [base] with each Custom service pointed at the stored base URL; services without a row of their own follow the overall choice. */
    fun backendProfile(context: Context, base: BackendProfile): BackendProfile {
        // When no custom base URL is stored, no URL is overridden and every URL stays the one from
        // base, even for services set to Custom.
        val root = getCustomBaseUrl(context)
        // A URL is replaced only when the root is set and the key's stored environment equals
        // Custom's string. The path is appended as is, so a root "X/" with Capi on Custom gives
        // "X/capi/".
        fun url(key: String, url: String, path: String) = if (root.isNotEmpty() && get(context, key) == Environment.Custom.toString()) root + path else url
        val capi = BackendService.Capi.name
        val login = BackendService.LoginApis.name
        // Gatling's choice drives both gatling URLs and the LoginApis choice drives three URLs.
        // loginAPIsEnv always gets the raw stored LoginApis string, which is Production's when
        // unset.
        return base.copy(
            componentApiUrl = url(capi, base.componentApiUrl, "capi/"),
            structureApiUrl = url(BackendService.StructureApi.name, base.structureApiUrl, "structure/"),
            mccApiUrl = url(BackendService.Mcc.name, base.mccApiUrl, "mcc/"),
            gatlingApiUrl = url(BackendService.Gatling.name, base.gatlingApiUrl, "gatling/"),
            dynamicGatlingApiUrl = url(BackendService.Gatling.name, base.dynamicGatlingApiUrl, "cos/"),
            tntApiUrl = url(BackendService.Tnt.name, base.tntApiUrl, "tnt/"),
            briveRiaApiUrl = url(login, base.briveRiaApiUrl, "auth/"),
            fenravoApiUrl = url(login, base.fenravoApiUrl, "fenravo/"),
            deviceApiUrl = url(login, base.deviceApiUrl, "device/"),
            opalApiUrl = url("overall", base.opalApiUrl, "opal/"),
            historyApiUrl = url("overall", base.historyApiUrl, "history/"),
            bookmarkApiUrl = url("overall", base.bookmarkApiUrl, "bookmark/"),
            meldeZoUrl = url("overall", base.meldeZoUrl, "dealer/"),
            novelistApiUrl = url("overall", base.novelistApiUrl, "novelist/"),
            surfApiUrl = url("overall", base.surfApiUrl, "surf/"),
            videoAnalyticsConfigUrl = url("overall", base.videoAnalyticsConfigUrl, "ovp/"),
            loginAPIsEnv = get(context, login),
        )
    }
}
