/*
 * Supplies the values the base environment reads. Platform, service, site, environment and
 * property names are fixed strings, and language and country come from the default locale. The
 * device name is the build model, and model, brand, region, network operator, app key and site id
 * come from the given key set. Login state and user id are read from the auth session on each
 * access, so they follow login and logout without a new instance.
 */
package ruutu.player

import android.content.Context
import android.os.Build
import app.analytics.ApiKeys
import app.logger.ClientType
import fi.pridarel.core.authentication.AuthSession
import fk.AppEnvironment
import java.util.Locale

/** The Ruutu app's environment: API keys of the chosen key set, device and signed-in user. */
class RuutuEnvOptions(
    private val keys: ApiKeys,
    context: Context,
    private val session: AuthSession,
) : AppEnvironment(context, session) {

    override val model: String get() = keys.OCP_USER_APIM_SUB_KEY
    override val brand: String get() = keys.GOOGLE_ID
    override val platform: String get() = "android"
    override val language: String get() = Locale.getDefault().language
    override val country: String get() = Locale.getDefault().country
    override val region: String get() = keys.OPAL_ID
    override val networkOperator: String get() = keys.OVP_AUTH_APIKEY
    override val deviceName: String get() = Build.MODEL
    /**
     * Logged in whenever any token is stored, and userId falls back to "" when the stored session
     * has no id.
     */
    override val isLoggedIn: Boolean get() = session.getStoredToken().isNotEmpty()
    override val userId: String get() = session.load().shogunId ?: ""
    override val isMobileWeb: Boolean get() = false
    override val consentSettings: ClientType get() = ClientType.AndroidRuutu
    override val appKey: String get() = keys.AZURE_CLIENT_ID
    override val serviceName: String get() = "ruutu"
    override val siteId: String get() = keys.DEALER_ID
    override val siteName: String get() = "ruutu-fi"
    override val environment: String get() = "prod"
    override val isLiveStream: Boolean get() = true
    // Stand-in: the real Sourcepoint account id is not part of the project.
    override val accountId: Int get() = 0
    override val propertyName: String get() = "android"

    /**
     * A 600dp smallest width is the tablet threshold: a 720dp tablet counts in either orientation,
     * and a 411dp phone does not.
     */
    override fun isTabletDevice(context: Context): Boolean =
        context.resources.configuration.smallestScreenWidthDp >= 600

    override fun setEnabled(enabled: Boolean) {
        trackingEnabled = enabled
    }

    override fun cmpPropertyName(): String = packageName

    /**
     * With serviceName "ruutu", this gives "_ruutu".
     */
    override fun cmpAuthIdSuffix(): String = "_$serviceName"
}
