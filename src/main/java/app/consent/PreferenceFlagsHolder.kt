/*
 * Stores and reads app-wide flags and identifiers in one private SharedPreferences file through
 * static companion methods that each take a Context. Boolean flags go through the private getFlag
 * and setFlag helpers, while the string values and the nullable notification choice use the file
 * directly. All keys share this one file, so each key string must stay distinct.
 */
package app.consent

import android.annotation.SuppressLint
import android.content.Context
import android.content.Context.MODE_PRIVATE
import java.util.UUID

@SuppressLint("CommitPrefEdits")
class PreferenceFlagsHolder {
    companion object {
        private const val PREFERENCE_FLAGS_FILE_NAME = "preferenceFlagManager.Preferences"

        /**
         * Returns flagDefault when prefIdentifier has never been written; every consent getter
         * passes false, so an unset consent reads as not given.
         */
        private fun getFlag(context: Context, prefIdentifier: String, flagDefault: Boolean): Boolean =
            context.getSharedPreferences(PREFERENCE_FLAGS_FILE_NAME, MODE_PRIVATE)
                .getBoolean(prefIdentifier, flagDefault)

        /**
         * apply() updates the in-memory values at once and writes to disk in the background, so a
         * getFlag right after this call already sees the new value.
         */
        private fun setFlag(context: Context, prefIdentifier: String, flagValue: Boolean) =
            context.getSharedPreferences(PREFERENCE_FLAGS_FILE_NAME, MODE_PRIVATE)
                .edit().putBoolean(prefIdentifier, flagValue).apply()

        fun setDeviceIdForDrm(context: Context, deviceId: String) = context.getSharedPreferences(PREFERENCE_FLAGS_FILE_NAME, MODE_PRIVATE)
            .edit().putString("pref-DEVICE_ID_FOR_DRM", deviceId).apply()

        /**
         * Null until setDeviceIdForDrm has stored a value.
         */
        fun getDeviceIdForDrm(context: Context): String? = context.getSharedPreferences(PREFERENCE_FLAGS_FILE_NAME, MODE_PRIVATE)
                .getString("pref-DEVICE_ID_FOR_DRM", null)

        fun setVideoCompatibility(context: Context, flagValue: Boolean) =
            setFlag(context, "pref-video-compatibility", flagValue)

        /**
         * False until setVideoCompatibility has been called.
         */
        fun isVideoCompatible(context: Context) =
            getFlag(context, "pref-video-compatibility", false)

        /**
         * Each argument is written under the key that its matching is...Consented getter reads, as
         * six separate apply() edits.
         */
        fun setConsents(
            context: Context,
            spad: Boolean,
            sppd: Boolean,
            spcx: Boolean,
            spam: Boolean,
            spma: Boolean,
            purpose1: Boolean
        ) {
            setFlag(context, "pref-consent-spad", spad)
            setFlag(context, "pref-consent-sppd", sppd)
            setFlag(context, "pref-consent-spcx", spcx)
            setFlag(context, "pref-consent-spam", spam)
            setFlag(context, "pref-consent-spma", spma)
            setFlag(context, "pref-consent-purpose1", purpose1)
        }

        fun isSpadConsented(context: Context) =
            getFlag(context, "pref-consent-spad", false)

        fun isSppdConsented(context: Context) =
            getFlag(context, "pref-consent-sppd", false)

        fun isSpcxConsented(context: Context) =
            getFlag(context, "pref-consent-spcx", false)

        fun isSpamConsented(context: Context) =
            getFlag(context, "pref-consent-spam", false)

        fun isSpmaConsented(context: Context) =
            getFlag(context, "pref-consent-spma", false)

        fun isPurpose1Consented(context: Context) =
            getFlag(context, "pref-consent-purpose1", false)

        /**
         * Reads a key without the pref- prefix and, unlike the consent flags, treats an absent key
         * as true.
         */
        fun isDeviceTargetingEnabled(context: Context): Boolean =
            getFlag(context, "DEVICE_TARGETING_ENABLED", true)

        fun setTntNotificationsAllowed(context: Context, value: Boolean) =
            setFlag(context, "pref-tnt-notifications-allowed", value)

        // null when the user has never made a choice
        fun getTntNotificationsAllowed(context: Context): Boolean? =
            context.getSharedPreferences(PREFERENCE_FLAGS_FILE_NAME, MODE_PRIVATE)
                .run {
                    // contains separates "never set" from an explicit false, which getBoolean
                    // alone cannot do.
                    if (contains("pref-tnt-notifications-allowed")) {
                        // The default true is never returned here, since the key is known to
                        // exist.
                        getBoolean("pref-tnt-notifications-allowed", true)
                    } else {
                        null
                    }
                }

        /**
         * Each call makes a new random UUID string and overwrites any stored one; commit() writes
         * synchronously before returning.
         */
        fun generateCeid(context: Context): String {
            val rid = UUID.randomUUID().toString()
            context.getSharedPreferences(PREFERENCE_FLAGS_FILE_NAME, MODE_PRIVATE)
                .edit().putString("pref-RAC_CEID", rid).commit()
            return rid
        }

        /**
         * Null before generateCeid has run and again after clearCeid.
         */
        fun getCeid(context: Context): String? =
            context.getSharedPreferences(PREFERENCE_FLAGS_FILE_NAME, MODE_PRIVATE)
                .getString("pref-RAC_CEID", null)
        /**
         * Removes only the pref-RAC_CEID key; every other flag in the file stays.
         */
        fun clearCeid(context: Context) {
            context.getSharedPreferences(PREFERENCE_FLAGS_FILE_NAME, MODE_PRIVATE)
                .edit().remove("pref-RAC_CEID").commit()
        }
    }
}
