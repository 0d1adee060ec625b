/*
 * Base for analytics trackers. It builds the parameter map sent with tracking requests and fires
 * GET requests for tracking URLs. buildParams starts from passthrough values supplied by the
 * caller, then overlays player, user, device and consent values read from AppEnvironment and
 * AuthStateStore. trackUrls sends one request per non-blank URL through LoggerService and adds
 * each subscription to a shared disposable bag, which setPending(false) clears. getOptions and
 * getAccount are open, so subclasses can supply other sources for every value read here.
 */
package fk

import fi.pridarel.core.authentication.AuthStateStore
import app.logger.LoggerService
import app.backend.BackendProfile
import java.security.NoSuchAlgorithmException
import app.consent.Hashing
import io.reactivex.disposables.CompositeDisposable as DisposableBag
import logging.Log2

abstract class BaseAnalyticsTracker (
        private val options: AppEnvironment,
        private val account: AuthStateStore,
        private val backendProfile: BackendProfile,
        private val analyticsApi: LoggerService,

    ) {

    abstract val isLiveStream: Boolean
    private val disposables = DisposableBag()
    private var pendingUrls: List<String> = emptyList()

    open fun getOptions(): AppEnvironment = options
    open fun getAccount(): AuthStateStore = account

    fun isSupla(): Boolean {
        return getOptions().serviceName == "supla"
    }

    fun buildParams(passthroughVariables: kotlin.collections.Map<String, String>): kotlin.collections.Map<String, String> {
        val scapiId = getAccount().shogunId

        // Base analytics params, overriding the passthrough values
        val params = HashMap<String, String>(passthroughVariables)
        params += mapOf(
                "player_name" to getOptions().osLabel,
                "client_site" to getOptions().osLabel,
                "platform_type" to getOptions().deviceType,
                "player_type" to "app",
                "player_version" to getOptions().versionName,
                "page_name" to getOptions().packageName
        )
        // scapi_id is "anon" for a blank ID and otherwise its hash, while scapi_id_e hashes the ID
        // even when it is blank. If the hash algorithm is unavailable, scapi_id becomes "anon" and
        // scapi_id_e an empty string.
        try {
            params["scapi_id"] = if (scapiId.isBlank()) {
                "anon"
            } else {
                Hashing.hash(scapiId)
            }
            params["scapi_id_e"] = Hashing.hash(scapiId)
        } catch (e: NoSuchAlgorithmException) {
            params["scapi_id"] = "anon"
            params["scapi_id_e"] = ""
        }
        params += mapOf(
                "mirrored" to "0",
                "ab" to "false",
                "service_name" to getOptions().serviceName,
                "service_role" to getAccount().briveRiaToken.userRole,
                "browser_url" to Hashing.toBrowserUrl(getOptions().packageName),
                "ceid" to getOptions().ceid,
                "gacid" to getOptions().deviceId,
                "eid" to buildEid()
        )

        // Device and consent params
        params += mapOf(
                "advertising_id" to getOptions().sessionId,
                "current_site" to getOptions().country,
                "gaid" to getOptions().sessionId,
                "pne" to if (getOptions().isLoggedIn) "1" else "0",
                "consent_odc" to if (getOptions().hasAdTracking) "OPTIN" else "OPTOUT",
                "consent_p1" to if (getOptions().hasAdTracking) "1" else "0"
        )

        // said, and ecid just below, are written only when their source is non-blank, so otherwise
        // a passthrough value under the same key is kept.
        if (getAccount().briveRiaToken.fenravoAdID.isNotBlank()) {
            params["said"] = getAccount().briveRiaToken.fenravoAdID
        }
        if (getOptions().advertisingId.isNotBlank()) {
            params["ecid"] = getOptions().advertisingId
        }

        // Ceid permissions params
        params += mapOf(
                "products" to getAccount().briveRiaToken.entitlements.joinToString(","),
                "spad" to if (getOptions().isStorageAccessGranted) "1" else "0",
                "spam" to if (getOptions().hasCameraAccess) "1" else "0",
                "spcx" to if (getOptions().hasNotificationAccess) "1" else "0",
                "spma" to if (getOptions().hasMicAccess) "1" else "0",
                "sppd" to if (getOptions().hasLocationAccess) "1" else "0",
        )

        // Repeats the five permission flags as one string; for example, with only location granted
        // it reads "sppd: 1,spcx: 0,spam: 0,spma: 0,spad: 0".
        params += mapOf (
                "custom_purposes" to "sppd: ${if (getOptions().hasLocationAccess) "1" else "0"},"+
                        "spcx: ${if (getOptions().hasNotificationAccess) "1" else "0"},"+
                        "spam: ${if (getOptions().hasCameraAccess) "1" else "0"},"+
                        "spma: ${if (getOptions().hasMicAccess) "1" else "0"},"+
                        "spad: ${if (getOptions().isStorageAccessGranted) "1" else "0"}"
        )

        // The m4 IDs are set to an empty string only when no passthrough value exists, so both
        // keys are always present in the result.
        if (!params.containsKey("m4_program_id")) {
            params["m4_program_id"] = ""
        }
        if (!params.containsKey("m4_production_id")) {
            params["m4_production_id"] = ""
        }
        // content_length falls back to the passthrough duration; when neither is present, the key
        // stays absent.
        if (!params.containsKey("content_length")) {
            if (passthroughVariables.containsKey("duration")) {
                params["content_length"] = passthroughVariables["duration"]!!
            }
        }

        return params
    }

    /**
     * Uses sessionId with the androidadid: prefix and falls back to eventId with androidappsetid:
     * when sessionId is empty; for example, an empty sessionId and eventId "abc" give
     * "androidappsetid:abc".
     */
    fun buildEid(): String {
        val id: String
        val start: String
        if (getOptions().sessionId.isNotEmpty()) {
            id = getOptions().sessionId
            start = "androidadid:"
        } else {
            id = getOptions().eventId
            start = "androidappsetid:"
        }
        return "$start$id"
    }

    fun getBackendProfile(): BackendProfile {
        return backendProfile
    }

    fun getAnalyticsApi(): LoggerService {
        return analyticsApi
    }

    /** The debug menu's restart passes false: the tracking requests still pending are dropped. */
    fun setPending(pending: Boolean) {
        // Only false has an effect. clear disposes every stored subscription but leaves the bag
        // usable, so later trackUrls calls still run.
        if (!pending) disposables.clear()
    }

    /** True makes the player skip audio attributes (no audio focus handling); off by default. */
    open fun skipAudioAttributes(): Boolean = false

    fun trackUrls(urls: List<String>?) {
        urls?.forEach { url ->
            if (url.isNotBlank()) {
                disposables.add(
                        analyticsApi.getLoggerFile(url)
                                .subscribe(
                                        {
                                            Log2.info("Made GET request to " + url)
                                        },
                                        { e ->
                                            Log2.error(e, "Failed to make request to $url")
                                        }
                                )
                )
            }
        }
    }


}
