/*
 * Builds the Cast framework's options from the receiver app id held in a string resource, stopping
 * with an exception while that resource is left at "0". It registers no session providers besides
 * the default ones.
 */
package fi.pridarel.googlecast

import android.content.Context

import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider

import fi.pridarel.logging.Logger

class GoogleCastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions {
        val appId = context.resources.getString(R.string.google_cast_app_id)
        // "0" is the default value when no receiver app id has been configured
        if (appId == "0") {
            // Failing here, before any options are built, surfaces an unset id at startup.
            throw RuntimeException("Please provide R.string.google_cast_app_id resource")
        }
        Logger.d("GoogleCastOptionsProvider", "GoogleCastAppId " + appId)
        return CastOptions.Builder().setReceiverApplicationId(appId).build()
    }

    override fun getAdditionalSessionProviders(context: Context): MutableList<SessionProvider>? {
        // Null means no additional session providers are added.
        return null
    }
}
