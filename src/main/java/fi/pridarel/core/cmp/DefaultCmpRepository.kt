/*
 * Fetches a consent-platform config, builds the consent SDK for a GDPR campaign and turns a user's
 * consent into app-wide settings. The config is fetched once and held in a state flow, so later
 * calls reuse it. createView hands the SDK a config built from the stored account id and a
 * caller-given property name. saveConsent maps accepted categories to flags and writes them into
 * the tracker options. It then starts analytics, metrics, crash reporting, stored preferences and
 * the final setup object, in that order.
 */
package fi.pridarel.core.cmp

import android.app.Activity
import android.content.Context

import fk.BaseAnalyticsTracker

import com.sourcepoint.cmplibrary.exception.CampaignType

import com.sourcepoint.cmplibrary.SpClient as b_2
import com.sourcepoint.cmplibrary.SpConsentLib as c_2

import kotlinx.coroutines.flow.MutableStateFlow

import logging.Log2

import app.logging.CrashReporter

import mediaapi.AppConfigApi

import metrics.MetricsReporter

import com.sourcepoint.cmplibrary.model.exposed.SpConfig as SdkConfig
import com.sourcepoint.cmplibrary.model.exposed.SPConsents as UserConsents

import app.consent.PreferenceFlagsHolder

import com.sourcepoint.cmplibrary.creation.config
import com.sourcepoint.cmplibrary.creation.makeConsentLib as createConsentLib

import app.analytics.Analytics

/**
 * Account id and property name are read from the tracker options once, at construction, so later
 * changes to those options are not seen here.
 */
class DefaultCmpRepository(
    private val structureApi: AppConfigApi,
    private val context: Context,
    pridarelEnv: BaseAnalyticsTracker
) : CmpDataSource {

    /**
     * An empty value means no config has been cached yet; nothing here resets a non-empty one, so
     * it lasts for the life of the instance.
     */
    private val configState = MutableStateFlow(CmpConsentConfig.getEmpty())

    private val accountId: Int = pridarelEnv.getOptions().accountId
    /**
     * Used only for the API fetch; createView builds its SDK config from the name passed by its
     * caller instead.
     */
    private val propertyName = pridarelEnv.getOptions().propertyName

    /**
     * The login flag goes to the GDPR campaign as the text "true" or "false".
     */
    private fun buildConfig(isUserLoggedIn: Boolean, name: String): SdkConfig = config {
        addAccountId(accountId)
        addPropertyName(name)
        addCampaign(CampaignType.GDPR to mapOf("userIsLoggedIn" to isUserLoggedIn.toString()))
    }

    // Returns the cached config while it is valid, otherwise fetches and caches a new one.
    override suspend fun fetchConfig(): CmpConsentConfig {
        if (configState.value.isNotEmpty()) {
            Log2.info("getCmpConfig(): isValid ${configState.value}")
            return configState.value
        }
        // Any exception from the API call or the parsing yields an empty config that is not
        // cached, so the next call tries again.
        return runCatching {
            val response = structureApi.fetchAppConfig(propertyName)
            Log2.info("getCmpConfig(): new $response")
            CmpConsentConfig.fromApiResponse(response)
        }
            .onSuccess { configState.emit(it) }
            .onFailure { Log2.error("Error getting cmp config") }
            .getOrDefault(CmpConsentConfig.getEmpty())
    }

    /**
     * Each call builds a fresh config and a new consent library bound to this activity and client.
     */
    override fun createView(
        activity: Activity,
        client: b_2,
        userIsLoggedIn: Boolean,
        propertyName: String,
    ): c_2 = createConsentLib(buildConfig(userIsLoggedIn, propertyName), activity, client)

    override suspend fun saveConsent(
        cmpConfig: CmpConsentConfig,
        consent: UserConsents,
        pridarelEnv: BaseAnalyticsTracker
    ) {
        Log2.info("Consents updated: $consent")

        // Nothing happens when the consent has no GDPR part.
        consent.gdpr?.consent?.let { data ->
            val acceptedCategories = data.acceptedCategories
            // A flag is true when its category id from cmpConfig is in the accepted list; with
            // accepted [a, b] and sppd = a, sppd is true and any flag whose id is c is false.
            val consentData = ConsentData(
                sppd = acceptedCategories.contains(cmpConfig.sppd),
                spcx = acceptedCategories.contains(cmpConfig.spcx),
                spam = acceptedCategories.contains(cmpConfig.spam),
                spma = acceptedCategories.contains(cmpConfig.spma),
                spad = acceptedCategories.contains(cmpConfig.spad),
                purpose1 = acceptedCategories.contains(cmpConfig.purpose1)
            )
            // A missing gdprApplies value is treated as "1" (GDPR applies)
            val gdprApplies = when (val raw = data.tcData["IABTCF_gdprApplies"]) {
                is Number -> raw.toInt().toString()
                else -> raw as? String ?: "1"
            }
            // The value 0 as a Number becomes "0", so GDPR is off; a non-string, non-number value
            // falls back to "1".
            pridarelEnv.getOptions().setGdprApplies(gdprApplies == "1")
            pridarelEnv.getOptions().setConsentString(data.consentString)
            pridarelEnv.getOptions().hasLocationAccess = consentData.sppd
            pridarelEnv.getOptions().hasNotificationAccess = consentData.spcx
            pridarelEnv.getOptions().hasCameraAccess = consentData.spam
            pridarelEnv.getOptions().hasMicAccess = consentData.spma
            pridarelEnv.getOptions().isStorageAccessGranted = consentData.spad

            // The current isCmpActive flag is applied again through enableCmp or disableCmp.
            if (pridarelEnv.getOptions().isCmpActive) {
                pridarelEnv.getOptions().enableCmp()
            } else {
                pridarelEnv.getOptions().disableCmp()
            }

            pridarelEnv.getOptions().hasAdTracking = consentData.purpose1

            // All options are set above before pridarelEnv reaches Analytics.init and
            // CrashReporter.setup, so both get the updated consent.
            Analytics.init(context, pridarelEnv)

            Analytics.applyConsent(consentData)

            MetricsReporter.report(consentData)

            CrashReporter.setup(pridarelEnv)

            // Stores the same six flags under this context.
            PreferenceFlagsHolder.setConsents(
                context = context,
                spad = consentData.spad,
                sppd = consentData.sppd,
                spcx = consentData.spcx,
                spam = consentData.spam,
                spma = consentData.spma,
                purpose1 = consentData.purpose1
            )

            // syncSaId runs only when applyConsents calls back with allowed true.
            AdobeCdpSetup.apply {
                setConsentData(data)

                applyConsents(pridarelEnv) { allowed ->
                    if (allowed) syncSaId(pridarelEnv)
                }
            }
        }
    }
}
