/*
 * Makes the media-route dialog machinery create CastControllerDialogFragment for controller
 * dialogs.
 */
package app.cast.player

import androidx.mediarouter.app.MediaRouteControllerDialogFragment
import androidx.mediarouter.app.MediaRouteDialogFactory

open class CastControllerDialogFragmentFactory : MediaRouteDialogFactory() {

    override fun onCreateControllerDialogFragment(): MediaRouteControllerDialogFragment = CastControllerDialogFragment()

}
