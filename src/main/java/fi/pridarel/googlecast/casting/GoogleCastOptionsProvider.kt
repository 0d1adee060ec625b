/*
 * Supplies the Cast framework's options. The receiver app id comes from a string resource, no
 * extra session providers are added, and saved sessions are resumed.
 */
package fi.pridarel.googlecast.casting

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.thirdpresence.ruutu.R
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import logging.Log2

/**
 * Defines Google Cast options
 */
class GoogleCastOptionsProvider : OptionsProvider {
    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? =
        null

    override fun getCastOptions(context: Context): CastOptions {
        val googleCastAppId = context.resources.getString(R.string.google_cast_app_id)

        // A resource value of "0" aborts with an exception, so options are never built with that
        // id.
        if (googleCastAppId == "0") {
            throw RuntimeException("Please provide R.string.google_cast_app_id resource")
        }

        Log2.d("GoogleCastAppId $googleCastAppId")

        return CastOptions.Builder()
            .setReceiverApplicationId(googleCastAppId)
            .setResumeSavedSession(true)
            .build()
    }
}
