/*
 * Shows the rationale composable inside a fragment and turns the user's choice into a fragment
 * result. onCreateView builds a ComposeView whose content registers a permission-request launcher
 * and wires the two buttons: confirm goes through requestNotificationPermission, while cancel
 * reports false directly. Each path that finishes ends in sendResult, which publishes the boolean
 * under a fixed request key and then dismisses the fragment.
 */
package fi.pridarel.ruutu2.views.notifications.rationale

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import dagger.hilt.android.AndroidEntryPoint
import fi.pridarel.ruutu2.ui.theme.AppTheme
import javax.inject.Inject
import app.permission.PermissionChecker
import app.permission.PermissionResult

@AndroidEntryPoint
class NotificationsRationaleFragment : HiltRationaleFragment() {

    @Inject
    lateinit var permissions: PermissionChecker

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                // The launcher is created inside composition because
                // rememberLauncherForActivityResult is a composable. It keeps one registration
                // across recompositions, and its callback passes the system prompt's granted or
                // denied answer straight to sendResult.
                val launcher =
                    rememberLauncherForActivityResult(
                        ActivityResultContracts.RequestPermission()
                    ) { granted ->
                        sendResult(granted)
                    }

                AppTheme {
                    RationaleContent(
                        modifier = Modifier
                            .fillMaxWidth()
                            .fillMaxHeight()
                            .background(MaterialTheme.colors.surface),
                        {
                            // The first positional lambda is positiveBtnClick. It checks the
                            // current permission state before any system prompt is shown.
                            requestNotificationPermission(launcher)
                        },
                        {
                            // The second lambda is negativeBtnClick. Cancelling reports that
                            // permission was not granted, without asking the system.
                            sendResult(false)
                        }
                    )
                }
            }
        }
    }

    /**
     * Any Denied result launches the system prompt, and the answer comes back through the launcher
     * callback. Granted reports true at once with no prompt. Any other result does nothing, so the
     * fragment stays open and no result is sent.
     */
    private fun requestNotificationPermission(launcher: ManagedActivityResultLauncher<String, Boolean>) {
        when (permissions.checkPermission(Manifest.permission.POST_NOTIFICATIONS)) {
            is PermissionResult.Denied -> {
                launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }

            PermissionResult.Granted -> {
                sendResult(true)
            }

            else -> Unit
        }
    }

    /**
     * For example, granted = true stores true under NOTIFICATIONS_ENABLED in a result for
     * NOTIFICATIONS_REQUEST, and a listener registered on that key receives it. The result is set
     * before dismiss(), so it is already posted when the fragment closes.
     */
    private fun sendResult(granted: Boolean) {
        setFragmentResult(
            "NOTIFICATIONS_REQUEST",
            bundleOf("NOTIFICATIONS_ENABLED" to granted)
        )
        dismiss()
    }

    companion object {
        /**
         * simpleName can be null, so this tag has the type String?.
         */
        val tag: String? = NotificationsRationaleFragment::class.simpleName
    }
}
