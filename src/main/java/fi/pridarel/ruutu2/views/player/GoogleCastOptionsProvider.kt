/*
 * Supplies the Google Cast framework with its options. Each call builds default launch options and
 * media options with media session support. Its notification targets RuutuActivity by class name.
 * These are combined with a receiver application id. No additional session providers are given.
 */
package fi.pridarel.ruutu2.views.player

import android.content.Context

import com.google.android.gms.cast.LaunchOptions
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.NotificationOptions

import fi.pridarel.ruutu2.views.browsing.RuutuActivity

/**
 * Provides the Google Cast options: the receiver application id, the launch options and
 * media options whose notification opens [RuutuActivity].
 */
class GoogleCastOptionsProvider : OptionsProvider {

    /**
     * New builder objects are created on every call; nothing is cached between calls.
     */
    override fun getCastOptions(context: Context): CastOptions {
        val launchOptions: LaunchOptions = LaunchOptions.Builder().build()
        val controlOptions: CastMediaOptions = CastMediaOptions.Builder()
            .setMediaSessionEnabled(true)
            .setNotificationOptions(
                NotificationOptions.Builder()
                    .setTargetActivityClassName(RuutuActivity::class.java.name)
                    .build()
            )
            .build()
        return CastOptions.Builder()
            .setReceiverApplicationId("CAST_RECEIVER_APP_ID")
            .setLaunchOptions(launchOptions)
            .g(true)
            .setCastMediaOptions(controlOptions)
            .build()
    }

    /**
     * No additional session providers are used.
     */
    override fun getAdditionalSessionProviders(context: Context): MutableList<SessionProvider>? =
        null
}
