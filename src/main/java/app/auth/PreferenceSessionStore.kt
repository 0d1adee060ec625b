/*
 * Stores an AuthenticationStatus as seven string keys in one SharedPreferences and builds it again
 * from them. The class is open so a subclass can pass another preferences instance, as the
 * encrypted store does.
 */
package app.auth

import android.content.Context
import android.content.SharedPreferences
import app.auth3.AuthenticationStatus
import app.auth3.FenravoToken
import fi.pridarel.core.authentication.AuthSession
import fi.pridarel.core.briveria.BriveRiaToken

/** Keeps the session in plain shared preferences. */
open class PreferenceSessionStore(private val prefs: SharedPreferences) : AuthSession {
    /**
     * By default the private "auth_session" file is used.
     */
    constructor(context: Context) : this(context.getSharedPreferences("auth_session", Context.MODE_PRIVATE))

    /**
     * Token values read as the empty string when missing, while name, shogun id and email stay
     * null. A cleared store therefore loads as a status with empty tokens.
     */
    override fun load(): AuthenticationStatus =
        AuthenticationStatus(
            fenravoToken = FenravoToken(read(USER_TOKEN), read(USER_REFRESH_TOKEN)),
            briveRiaToken = BriveRiaToken(read(OVP_TOKEN), read(OVP_REFRESH_TOKEN)),
            name = prefs.getString(NAME, null),
            shogunId = prefs.getString(SHOGUN_ID, null),
            email = prefs.getString(EMAIL, null),
        )

    override fun save(status: AuthenticationStatus) {
        // One editor writes all seven keys together. A null name, id or email removes that key,
        // and load then reads it back as null.
        prefs.edit()
            .putString(USER_TOKEN, status.fenravoToken.value)
            .putString(USER_REFRESH_TOKEN, status.fenravoToken.refreshToken)
            .putString(OVP_TOKEN, status.briveRiaToken.token)
            .putString(OVP_REFRESH_TOKEN, status.briveRiaToken.refreshToken)
            .putString(NAME, status.name)
            .putString(SHOGUN_ID, status.shogunId)
            .putString(EMAIL, status.email)
            .apply()
    }

    override fun clear() {
        // Clears every key in this preferences file, not only the seven session keys.
        prefs.edit().clear().apply()
    }

    private fun read(key: String) = prefs.getString(key, null) ?: ""

    private companion object {
        const val USER_TOKEN = "user_token"
        const val USER_REFRESH_TOKEN = "user_refresh_token"
        const val OVP_TOKEN = "ovp_token"
        const val OVP_REFRESH_TOKEN = "ovp_refresh_token"
        const val NAME = "name"
        const val SHOGUN_ID = "shogun_id"
        const val EMAIL = "email"
    }
}
