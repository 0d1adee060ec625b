/*
 * Sets up the Adobe Experience Platform mobile SDK (Edge, Consent and Identity extensions). Once
 * the user has granted every tracked permission during a live stream, it pushes consent flags, the
 * account's saID identity and experience events to Edge. initialize registers the extensions and
 * starts MobileCore. The start callback picks the Launch app ID, and the ECID callback writes the
 * ID into the tracker options. Companion state (cached TCF consent, ECID-received flag) is shared
 * by all instances. Segment IDs that Edge returns for an event are joined and stored in
 * options.ecid, which applyConsents clears to empty when consent is missing.
 */
package fi.pridarel.core.cmp

import android.app.Application
import fk.BaseAnalyticsTracker
import com.adobe.marketing.mobile.AdobeCallbackWithError
import com.adobe.marketing.mobile.AdobeError
import com.adobe.marketing.mobile.Edge
import com.adobe.marketing.mobile.EdgeEventHandle
import com.adobe.marketing.mobile.ExperienceEvent
import com.adobe.marketing.mobile.MobileCore
import com.adobe.marketing.mobile.edge.consent.Consent
import com.adobe.marketing.mobile.edge.identity.AuthenticatedState
import com.adobe.marketing.mobile.edge.identity.Identity
import com.adobe.marketing.mobile.edge.identity.IdentityItem
import com.adobe.marketing.mobile.edge.identity.IdentityMap
import com.sourcepoint.cmplibrary.model.exposed.GDPRConsent as TcfConsentData
import logging.Log2
import app.logging2.getClassName

/**
 * Wraps the tracker whose options receive the ECID; the instance methods only handle SDK startup,
 * and all consent and event work lives in the companion.
 */
class AdobeCdpSetup(private val pridarelEnv: BaseAnalyticsTracker) {
    /**
     * The extensions are registered before MobileCore.start is called, and the ECID request comes
     * last, after the SDK has been started.
     */
    fun initialize(app: Application) {
        try {
            MobileCore.setApplication(app)
            Edge.registerExtension()
            Consent.registerExtension()
            Identity.registerExtension()
            MobileCore.start(::onCoreLaunched)
            // advertisingId is blanked first and stays empty until onEcidReceived replaces it, so
            // it is empty if the ECID lookup never calls back.
            pridarelEnv.getOptions().advertisingId = ""
            Identity.getExperienceCloudId(::onEcidReceived)
        } catch (e: Exception) {
            // Any setup exception is logged and swallowed, so the app runs on without CDP and
            // isEcidReceived stays false.
            Log2.error(e, getClassName() + ": setting up CDP failed: ")
        }
    }

    // Picks the Adobe Launch configuration matching the app flavour
    private fun onCoreLaunched(result: Any?) {
        val configPublishDefault = "<DEFAULT_LAUNCH_APP_ID>"
        val configPublishSupla = "<SUPLA_LAUNCH_APP_ID>"
        // A Supla build gets the Supla Launch ID; every other build gets the default one.
        val configId = if(pridarelEnv.isSupla()) configPublishSupla else configPublishDefault
        MobileCore.configureWithAppID(configId)
    }

    /**
     * Runs when Identity returns the ECID. It stores the ECID as the tracker's advertisingId and
     * raises the flag read through isEcidReceived, which no code here ever sets back to false.
     */
    private fun onEcidReceived(ecid: String) {
        Log2.info(getClassName(), "got ExperienceCloudId")
        val options = pridarelEnv.getOptions()
        options.advertisingId = ecid
        ecidReceived = true
    }

    companion object {
        /**
         * Shared across instances; it is written only through setConsentData and read when
         * building the TCF consent string for events.
         */
        private var cachedConsentData: TcfConsentData? = null
        private var cachedEcid: String = ""
        private var ecidReceived = false

        fun isEcidReceived() = ecidReceived
        fun getConsentData(): TcfConsentData? = cachedConsentData

        fun setConsentData(consentData: TcfConsentData?) {
            cachedConsentData = consentData
        }

        fun sendExperienceEvent(pridarelEnv: BaseAnalyticsTracker) {
            // Nothing is sent unless the tracker is on a live stream and all six permission flags
            // checked by isAllConsented are true.
            if (pridarelEnv.isLiveStream && isAllConsented(pridarelEnv)) {
                val application = mapOf(
                    "name" to if (pridarelEnv.isSupla()) "supla-android" else "ruutu-android",
                    "version" to pridarelEnv.getOptions().versionName
                )
                val page = mapOf(
                    "siteID" to if (pridarelEnv.isSupla()) "supla-fi" else "ruutu-fi",
                    "loggedIn" to pridarelEnv.getAccount().isLoggedIn
                )
                val geo = mapOf(
                    "geo" to mapOf(
                        "_schema" to mapOf(
                            "latitude" to 0.0,
                            "longitude" to 0.0
                        )
                    )
                )
                val consentStrings = listOf(
                    mapOf(
                        "consentStandard" to "IAB TCF",
                        "consentStandardVersion" to "2.0",
                        "consentStringValue" to (getConsentData()?.tcData
                            ?.get("IABTCF_TCString")?.let {
                                // A TC string that cannot be converted becomes null, and the elvis
                                // below turns it, a missing key or absent consent data into an
                                // empty string.
                                try {
                                    it.toString()
                                } catch (e: Exception) {
                                    null
                                }
                            } ?: ""),
                        "gdprApplies" to (getConsentData()?.tcData
                            ?.get("IABTCF_gdprApplies")?.let {
                                // An Int value is true only when above zero, so 0 gives false. A
                                // non-Int value falls back to 1, and a missing key or no consent
                                // data gives true, so gdprApplies defaults to true.
                                try {
                                    (it as? Int ?: 1) > 0
                                } catch (e: Exception) {
                                    true
                                }
                            } ?: true),
                        "containsPersonalData" to false
                    )
                )
                // Only non-empty IDs are added: accountAdId goes under saID and sessionId under
                // GAID, so with both empty the map is sent empty.
                val identities = mutableMapOf<String, String>()
                pridarelEnv.getOptions().accountAdId.takeIf { it.isNotEmpty() }?.let {
                    identities.put("saID", it)
                }
                pridarelEnv.getOptions().sessionId.takeIf { it.isNotEmpty() }?.let {
                    identities.put("GAID", it)
                }

                val xdmMap = mapOf(
                    "application" to application,
                    "consentStrings" to consentStrings,
                    "placeContext" to geo,
                    "_fenravo" to mapOf(
                        "page" to page,
                        "identities" to identities
                    )
                )
                // Edge calls the completion handler with the event's response handles, whose
                // segment IDs then overwrite options.ecid.
                Edge.sendEvent(
                    ExperienceEvent.Builder().setXdmSchema(xdmMap).build()
                ) { handles ->
                    handles.storeEventHandles(pridarelEnv)
                }
            }
        }

        /**
         * Replaces options.ecid with the comma-joined segment IDs, or with an empty string when
         * the handles carry none.
         */
        private fun List<EdgeEventHandle>.storeEventHandles(pridarelEnv: BaseAnalyticsTracker) {
            val segmentsPayload = toPayloadString()
            val options = pridarelEnv.getOptions()
            options.ecid = segmentsPayload
        }

        fun applyConsents(pridarelEnv: BaseAnalyticsTracker, callback: (Boolean) -> Unit) {
            if (pridarelEnv.isLiveStream && isAllConsented(pridarelEnv)) {
                // The saID identity is synced before the consent update is issued.
                syncSaId(pridarelEnv)
                // collect is always y. Because this branch requires every permission to be
                // granted, each of the five _fenravo flags here also resolves to y.
                Consent.update(
                    mapOf(
                        "consents" to mapOf<String, Any?>(
                            "collect" to mapOf("val" to "y"),
                            "_fenravo" to mapOf(
                                "spma" to mapOf("val" to pridarelEnv.getOptions().hasMicAccess.toYesNoFlag()),
                                "spad" to mapOf("val" to pridarelEnv.getOptions().isStorageAccessGranted.toYesNoFlag()),
                                "spcx" to mapOf("val" to pridarelEnv.getOptions().hasNotificationAccess.toYesNoFlag()),
                                "sppd" to mapOf("val" to pridarelEnv.getOptions().hasLocationAccess.toYesNoFlag()),
                                "spam" to mapOf("val" to pridarelEnv.getOptions().hasCameraAccess.toYesNoFlag())
                            )
                        )
                    )
                )
                // The callback reports true as soon as the update has been issued, without waiting
                // for any answer from Adobe.
                callback(true)
            } else {
                // Without full consent, stored segment IDs are cleared and the caller is told
                // false.
                pridarelEnv.getOptions().ecid = ""
                callback(false)
            }
        }

        /**
         * If saId has changed since last time it was used, remove all old values of saId.
         */
        fun syncSaId(pridarelEnv: BaseAnalyticsTracker) {
            // A null or blank saved ID becomes null, so every stored saID is removed and no new
            // one is added.
            var savedSaId: String? = pridarelEnv.getOptions().accountAdId
            if (savedSaId.isNullOrBlank()) {
                savedSaId = null
            }

            // The lookup answers through a callback, so the removals below may run before or after
            // updateIdentities. The current ID survives either way because it matches savedSaId.
            Identity.getIdentities(
                object : AdobeCallbackWithError<IdentityMap> {
                    override fun call(identityMap: IdentityMap?) {
                        val oldIds = identityMap?.getIdentityItemsForNamespace("saID")
                        oldIds?.forEach { id ->
                            if (id.id != savedSaId) {
                                Log2.info(
                                    this.getClassName(),
                                    "Removing " + id + " from Identity.identities"
                                )
                                Identity.removeIdentity(id, "saID")
                            }
                        }
                    }

                    // On failure the error is only logged and stale saID values stay in the
                    // identity map.
                    override fun fail(error: AdobeError?) {
                        Log2.error("Error getting identities. Could not remove old saID values. ${error?.errorName}")
                    }
                }
            )
            savedSaId?.let {
                val identityMap = IdentityMap()
                // The current saID is added as an authenticated, primary identity.
                identityMap.addItem(
                    IdentityItem(it, AuthenticatedState.AUTHENTICATED, true),
                    "saID"
                )
                Identity.updateIdentities(identityMap)
            }
        }
    }
}
