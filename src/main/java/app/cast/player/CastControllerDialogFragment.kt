/*
 * Builds the custom CastControllerDialog for media-route controller requests, taking the player
 * from the hosting activity and turning off volume control. Subclasses can override createDialog
 * to supply a different dialog.
 */
package app.cast.player

import android.content.Context
import android.os.Bundle
import androidx.mediarouter.app.MediaRouteControllerDialog
import androidx.mediarouter.app.MediaRouteControllerDialogFragment
import fi.pridarel.googlecast.casting.CastPlayerProvider as GoogleCastManagerProvider

open class CastControllerDialogFragment : MediaRouteControllerDialogFragment() {

    override fun onCreateControllerDialog(context: Context, savedInstanceState: Bundle?): MediaRouteControllerDialog {
        // The hosting activity must implement CastPlayerProvider; otherwise this cast throws.
        val googleCastManagerProvider = activity as GoogleCastManagerProvider
        val dialog = createDialog(context, googleCastManagerProvider)
        dialog.setVolumeControlEnabled(false)
        return dialog
    }

    protected open fun createDialog(
        context: Context,
        googleCastManagerProvider: GoogleCastManagerProvider
    ): CastControllerDialog =
        CastControllerDialog(
            context,
            googleCastManagerProvider.getPlayer()!!,
            compactMode = googleCastManagerProvider.isConnected()
        )

}
