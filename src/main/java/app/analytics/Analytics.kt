/*
 * Sends app analytics to Firebase Analytics through one lazily bound instance: init must run
 * first, and every logging or property method checks that the instance exists and silently drops
 * the call otherwise. trackScreen records the current screen name. logEvent and
 * logEventWithPayload attach that name as page_name to each event, while logRawEvent sends its
 * bundle unchanged. applyConsent and setUserProperties write user properties as "1"/"0" flags or
 * plain strings.
 */
package app.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import fk.BaseAnalyticsTracker
import app.consent.Hashing
import app.state.ExtraBundle
import com.google.firebase.analytics.FirebaseAnalytics
import fi.pridarel.core.cmp.ConsentData
import java.security.NoSuchAlgorithmException
import app.analytics.PreferenceKey as AnalyticsKey

object Analytics {
    /**
     * Set only by init; the isInitialized checks guard every use.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Last screen passed to trackScreen, or "Unknown" before any; sent as page_name and compared
     * by shouldTrackScreen.
     */
    private var screenName: String = "Unknown"

    private fun logScreenView(
        screenName: String?,
        screenCategory: String?
    ) {
        if (!this::firebaseAnalytics.isInitialized) return

        firebaseAnalytics.logEvent(
            FirebaseAnalytics.Event.SCREEN_VIEW,
            ExtraBundle().apply {
                putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
                putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenCategory)
            }.bundle
        )
    }

    @JvmStatic
    fun logEvent(
        eventName: AnalyticsEvent = AnalyticsEvent.EVENT_INFO,
        category: String?,
        action: String?,
        label: String?
    ) {
        // Category and action are required: a null for either drops the event, while a null label
        // only omits eventLabel. Because eventName's default comes before required parameters,
        // Kotlin callers need named arguments to omit it, and Java callers must pass all four.
        if (!this::firebaseAnalytics.isInitialized || category == null || action == null) return

        Bundle().apply {
            putString(ParamKey.EVENT_CATEGORY.key, category)
            putString(ParamKey.EVENT_ACTION.key, action)
            label?.let { putString(ParamKey.EVENT_LABEL.key, it) }
            putString(ParamKey.PAGE_NAME.key, screenName)
        }.also {
            firebaseAnalytics.logEvent(eventName.eventName, it)
        }
    }

    @JvmStatic
    fun logEventWithPayload(event: AnalyticsEvent, payload: Map<ParamKey, String> = emptyMap()) {
        if (!this::firebaseAnalytics.isInitialized) return
        val bundle = Bundle()
        payload.entries.forEach { it -> bundle.putString(it.key.key, it.value) }
        // Written after the payload, so a PAGE_NAME entry is overwritten: payload {PAGE_NAME: "x"}
        // while screenName is "Home" sends page_name "Home".
        bundle.putString(ParamKey.PAGE_NAME.key, screenName)
        firebaseAnalytics.logEvent(event.eventName, bundle)
    }

    @JvmStatic
    fun trackScreen(activity: Activity, screenName: String, screenCategory: String = "Unknown") {
        // Updated on the calling thread before the view is posted, even when Firebase is not
        // initialized, so events logged right after already carry the new name.
        Analytics.screenName = screenName
        activity.runOnUiThread {
            logScreenView(
                screenName,
                screenCategory
            )
        }

    }

    /**
     * False while screenName is already the tracked screen, so returning to it is not tracked again.
     */
    @JvmStatic
    fun shouldTrackScreen(screenName: String) = screenName != Analytics.screenName

    @Suppress("unused")
    fun init(context: Context, env: BaseAnalyticsTracker) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        // Collection follows env.getOptions().trackingEnabled on every init call.
        firebaseAnalytics.setAnalyticsCollectionEnabled(env.getOptions().trackingEnabled)
    }

    fun getClickEventForCategory(category: String): AnalyticsEvent? {
        // Exact, case-sensitive match: "Content grid" gives CONTENT_GRID_CLICK, but "content grid"
        // or any other label gives null.
        return when (category) {
            "Frontpage grid" -> AnalyticsEvent.FRONTPAGE_GRID_CLICK
            "Content grid" -> AnalyticsEvent.CONTENT_GRID_CLICK
            "Category grid" -> AnalyticsEvent.CATEGORY_GRID_CLICK
            else -> null
        }
    }

    fun getViewEventForCategory(category: String): AnalyticsEvent? {
        // Same labels as getClickEventForCategory, mapped to the matching _VIEW events.
        return when (category) {
            "Frontpage grid" -> AnalyticsEvent.FRONTPAGE_GRID_VIEW
            "Content grid" -> AnalyticsEvent.CONTENT_GRID_VIEW
            "Category grid" -> AnalyticsEvent.CATEGORY_GRID_VIEW
            else -> null
        }
    }

    /**
     * Unlike logEvent, the bundle goes out as given, without page_name.
     */
    fun logRawEvent(eventName: String, payload: Bundle) {
        if (!this::firebaseAnalytics.isInitialized) return
        firebaseAnalytics.logEvent(eventName, payload)
    }

    /**
     * Each consent flag becomes its own user property, "1" when true and "0" when false.
     */
    fun applyConsent(consentData: ConsentData) {
        if (!this::firebaseAnalytics.isInitialized) return
        firebaseAnalytics.setUserProperty(
            AnalyticsKey.COOKIE_CONSENT_SPPD.key,
            if (consentData.sppd) "1" else "0"
        )
        firebaseAnalytics.setUserProperty(
            AnalyticsKey.COOKIE_CONSENT_SPCX.key,
            if (consentData.spcx) "1" else "0"
        )
        firebaseAnalytics.setUserProperty(
            AnalyticsKey.COOKIE_CONSENT_SPAM.key,
            if (consentData.spam) "1" else "0"
        )
        firebaseAnalytics.setUserProperty(
            AnalyticsKey.COOKIE_CONSENT_SPMA.key,
            if (consentData.spma) "1" else "0"
        )
        firebaseAnalytics.setUserProperty(
            AnalyticsKey.COOKIE_CONSENT_SPAD.key,
            if (consentData.spad) "1" else "0"
        )
    }

    @Throws(NoSuchAlgorithmException::class)
    fun setUserProperties(env: BaseAnalyticsTracker) {
        if (!this::firebaseAnalytics.isInitialized) return
        // A blank shogunId sends null instead of a hash. Otherwise the id is sent only as
        // Hashing.sha256 output, which is why this method declares NoSuchAlgorithmException.
        firebaseAnalytics.setUserProperty(
            AnalyticsKey.SHOGUN.key,
            env.getAccount().shogunId.let { id -> if (id.isBlank()) null else Hashing.sha256(id) }
        )
        firebaseAnalytics.setUserProperty(
            AnalyticsKey.USER_LOGGED_IN.key,
            if (env.getAccount().isLoggedIn) "1" else "0"
        )
        firebaseAnalytics.setUserProperty(
            AnalyticsKey.USER_CUSTOMER_TYPE.key,
            env.getAccount().briveRiaToken.userRole
        )
        firebaseAnalytics.setUserProperty(
            AnalyticsKey.USER_TRIAL.key,
            if (env.getAccount().briveRiaToken.isTrialingSuplaPlus()) "1" else "0"
        )
        // deviceId is sent as is, without hashing.
        firebaseAnalytics.setUserProperty(AnalyticsKey.USER_GACID.key, env.getOptions().deviceId)
    }
}
