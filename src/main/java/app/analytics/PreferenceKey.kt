/*
 * Maps each constant to a fixed string; the key property, not the constant name, carries the
 * stored text, which mixes snake_case and camelCase.
 */
package app.analytics

enum class PreferenceKey(val key: String) {
    SHOGUN("shogun"),
    USER_LOGGED_IN("user_logged_in"),
    USER_CUSTOMER_TYPE("user_customer_type"),
    USER_TRIAL("user_trial"),
    USER_GACID("user_gacid"),
    COOKIE_CONSENT_SPPD("cookieConsent_sppd"),
    COOKIE_CONSENT_SPCX("cookieConsent_spcx"),
    COOKIE_CONSENT_SPAM("cookieConsent_spam"),
    COOKIE_CONSENT_SPMA("cookieConsent_spma"),
    COOKIE_CONSENT_SPAD("cookieConsent_spad")
}
