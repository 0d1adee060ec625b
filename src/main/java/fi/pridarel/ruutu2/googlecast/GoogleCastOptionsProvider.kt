/*
 * Supplies the Google Cast framework with its options, which name the receiver application that
 * sessions launch and add no session providers of its own.
 */
package fi.pridarel.ruutu2.googlecast

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider

class GoogleCastOptionsProvider : OptionsProvider {

    override fun getCastOptions(context: Context): CastOptions {
        return CastOptions.Builder()
            .setReceiverApplicationId("CAST_RECEIVER_APP_ID")
            .build()
    }

    override fun getAdditionalSessionProviders(context: Context): MutableList<SessionProvider>? {
        // Returning null registers no session providers beyond the framework's built-in Cast
        // session provider.
        return null
    }
}
