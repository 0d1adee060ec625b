/*
 * Abstract holder of device, app and consent state that the analytics classes read. Package name,
 * version, tablet flag, install ID and app label are resolved once from the Context while the
 * object is constructed. Consent flags start from PreferenceFlagsHolder and can then be
 * reassigned. Subclasses supply device, locale, site and consent-platform details, and they decide
 * how tablets are detected and what enabling the consent platform does. Getters such as ceid and
 * accountAdId look their values up again on each access.
 */
package fk

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import fi.pridarel.core.authentication.AuthSession
import app.logger.ClientType
import app.consent.PreferenceFlagsHolder
import logging.Log2
import java.util.UUID

abstract class AppEnvironment(private val context: Context, private val deviceStorage: AuthSession) {

  abstract val model: String
  abstract val brand: String
  abstract val platform: String
  abstract val language: String
  abstract val country: String
  abstract val region: String
  abstract val networkOperator: String
  abstract val deviceName: String
  abstract val isLoggedIn: Boolean
  abstract val userId: String
  abstract val isMobileWeb: Boolean
  abstract val consentSettings: ClientType
  abstract val appKey: String
  abstract val serviceName: String
  abstract val siteId: String
  abstract val siteName: String
  abstract val environment: String
  abstract val isLiveStream: Boolean
  /** Consent platform (Sourcepoint) account and the structure API client its config is read for. */
  abstract val accountId: Int
  abstract val propertyName: String


  private var gdprApplies: Boolean = true
  private var consentString: String = ""
  private var debugMode = false
  val packageName: String = getPackageName(context)
  val versionName: String = getVersionName(context)
  /**
   * isTabletDevice is abstract and runs inside this base constructor, before any subclass property
   * is initialized, so an override must not depend on subclass state.
   */
  val isTablet: Boolean = isTabletDevice(context)
  /**
   * Reuses the ID stored as the DRM device ID. A null or blank stored value is replaced by a new
   * random UUID, which is saved so later constructions read the same ID.
   */
  val installId: String = getOrCreateInstallId(context)
  val sdkVersion: Int = Build.VERSION.SDK_INT
  private val appLabel: String = getAppLabel(context)
  var sessionId: String = ""
  var eventId: String = ""
  /**
   * Declared after installId, so that value is already set when this default is taken.
   */
  var deviceId: String = installId
  var sessionKey: String = ""
  var trackingEnabled: Boolean = true
  /**
   * The five permission flags and the ad-tracking flag are read from stored preferences once, at
   * construction. Later preference changes reach them only by assigning these properties.
   */
  var isStorageAccessGranted: Boolean = PreferenceFlagsHolder.isSpadConsented(context)
  var hasLocationAccess: Boolean = PreferenceFlagsHolder.isSppdConsented(context)
  var hasNotificationAccess: Boolean = PreferenceFlagsHolder.isSpcxConsented(context)
  var hasCameraAccess: Boolean = PreferenceFlagsHolder.isSpamConsented(context)
  var hasMicAccess: Boolean = PreferenceFlagsHolder.isSpmaConsented(context)
  var hasAdTracking: Boolean = PreferenceFlagsHolder.isPurpose1Consented(context)
  var advertisingId: String = ""
  var ecid: String = ""
  /** From the CMP's TCF data (gdprApplies, consent string); sent to the cast receiver as fw_gdpr and fw_gdpr_consent. */
  var isFwGdpr: Boolean = true
  var fwGdprConsent: String = ""
  val platformName: String = "android"
  val buildNumber: Int = 1188
  open val analyticsConfigFile: String
    get() = "google-analytics.properties"
  val deviceType: String
    get() = if (isTablet) "Tablet" else "Mobile Phone"
  val osLabel: String
    get() = "Android $appLabel"
  /**
   * Read from preferences on every access; a missing ceid gives an empty string rather than null.
   */
  val ceid: String
    get() = PreferenceFlagsHolder.getCeid(context).orEmpty()
  val osName: String
    get() = "android"
  /**
   * Looked up on every access from the auth session's current user.
   */
  val accountAdId: String
    get() = deviceStorage.getUser().fenravoAdID

  private fun getAppLabel(context: Context): String {
    val applicationInfo = context.applicationInfo
    val labelRes = applicationInfo.labelRes
    // A label resource of 0 means the application label is a plain string, so nonLocalizedLabel is
    // used instead of a resource lookup.
    return if (labelRes == 0) {
      applicationInfo.nonLocalizedLabel.toString()
    } else {
      context.getString(labelRes)
    }
  }

  private fun getPackageName(context: Context): String {
    return try {
      val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
      packageInfo.packageName
    } catch (e: PackageManager.NameNotFoundException) {
      // Not finding its own package turns into an unchecked exception, which aborts construction.
      throw RuntimeException("Failed to find package")
    }
  }

  private fun getVersionName(context: Context): String {
    return try {
      val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
      packageInfo.versionName
    } catch (e: PackageManager.NameNotFoundException) {
      throw RuntimeException("Failed to find package")
    }
  }

  private fun getOrCreateInstallId(context: Context): String {
    val storage = PreferenceFlagsHolder
    var installId = storage.getDeviceIdForDrm(context)
    if (installId.isNullOrBlank()) {
      installId = UUID.randomUUID().toString()
      storage.setDeviceIdForDrm(context, installId)
    }
    return installId
  }

  abstract fun isTabletDevice(context: Context): Boolean

  abstract fun setEnabled(enabled: Boolean)

  abstract fun cmpPropertyName(): String

  abstract fun cmpAuthIdSuffix(): String

  fun setGdprApplies(applies: Boolean) {
    gdprApplies = applies
  }

  fun setConsentString(consent: String) {
    consentString = consent
  }

  /** Tracking follows the consent: active only when all five purposes are granted. */
  val isCmpActive: Boolean
    get() = isFullyInitialized()

  fun enableCmp() = setEnabled(true)

  fun disableCmp() = setEnabled(false)

  fun isCrashReportingEnabled(): Boolean = trackingEnabled

  // Puts package name and version in front of the system agent's " (...)" details
  fun buildUserAgent(): String {
    val baseUserAgent = (System.getProperty("http.agent") ?: "") + " ("
    val packageName = this.packageName
    val versionName = this.versionName
    // Appending " (" guarantees indexOf finds a match, and the end index length-2 drops that
    // appended pair again. For "Dalvik/2.1.0 (Linux; U)" the details are " (Linux; U)". With no
    // property set, or no parenthesis in it, the details are empty and the result is just
    // package/version.
    val details = baseUserAgent.substring(
      baseUserAgent.indexOf(" ("),
      baseUserAgent.length - 2,
    )
    return "$packageName/$versionName$details"
  }

  fun isFullyInitialized(): Boolean {
    // Requires all five permission flags; hasAdTracking is not checked. Any single false flag
    // makes both this and isCmpActive false.
    return  isStorageAccessGranted && hasCameraAccess && hasNotificationAccess && hasLocationAccess && hasMicAccess
  }
  fun isDebugMode(): Boolean {
    return debugMode
  }

  /** True forces Widevine security level L3 in DrmPlayer; off by default. */
  open fun useL3SecurityLevel(): Boolean = false

  /**
   * Clears only the ceid through PreferenceFlagsHolder; the stored install ID is not touched here.
   */
  fun clearStorage() {
    val storage = PreferenceFlagsHolder
    storage.clearCeid(context)

  }

  fun ensureCeid() {
    val storage = PreferenceFlagsHolder

    // A new ceid is generated only when none is stored, so repeated calls keep the existing one.
    if (storage.getCeid(context) != null) {
      Log2.info("No need to create new ceid")
    } else {
      storage.generateCeid(context)
    }
  }
}
