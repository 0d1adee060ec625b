/*
 * Analytics values gathered once at construction from a MediaConfiguration and an AppEnvironment.
 * Every field is a val, so later changes to either source are not reflected. The class also
 * derives an analytics key from environment, device type and user role.
 */
package fk

import app.playback2.MediaConfiguration

class AnalyticsParams(
    private val mediaConfig: MediaConfiguration,
    options: AppEnvironment,
    userRole: String,
) {

    // Video
    val title: String
    val contentId: String
    val contentType: String
    val durationMs: Long

    // Ads
    val adsEnabled: Boolean

    // Tracker configuration
    private val liveEnabled: Boolean
    val appId: String
    val adId: String
    val ecid: String

    // Environment type
    private val environment: String
    private val userRole: String
    private val deviceType: String
    val analyticsKey: String

    init {
        this.title = mediaConfig.videoAndroidProfile
        this.contentId = mediaConfig.videoAssetCustomId
        this.contentType = mediaConfig.serverUrl
        this.durationMs = mediaConfig.runtimeMs
        this.adsEnabled = options.isStorageAccessGranted
        this.liveEnabled = options.isDebugMode()
        this.appId = options.sessionId
        this.adId = options.accountAdId
        this.ecid = options.ecid
        this.environment = options.environment
        this.userRole = normalizeUserRole(userRole)
        this.deviceType = buildDeviceType(options)
        // Example: environment "prod" on a tablet with a blank role gives
        // "prod_Android_Tablet_Non_Logged_In_User".
        this.analyticsKey = "${environment}_${deviceType}_${this.userRole}"
    }

    private fun buildDeviceType(options: AppEnvironment): String {
        return if (options.isTablet) "Android_Tablet" else "Android_Phone"
    }

    private fun normalizeUserRole(userRole: String): String {
        // Empty and whitespace-only roles both count as blank and fall back to the fixed
        // non-logged-in label.
        return userRole.takeIf { it.isNotBlank() }
            ?: "Non_Logged_In_User"
    }

    companion object
}
