package fi.pridarel.ruutu2.views.profilemenu.advancedsettings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.thirdpresence.ruutu.R
import fi.pridarel.commonutils.crashlytics.CrashReportsViewModel
import fi.pridarel.commonutils.crashlytics.CrashlyticsAnalytics
import fi.pridarel.ruutu2.ui.components.ToggleRow
import fi.pridarel.ruutu2.ui.components.IconRow
import fi.pridarel.ruutu2.ui.components.DescriptionRow
import fi.pridarel.ruutu2.ui.theme.AppTheme
import fi.pridarel.ruutu2.ui.theme.AppThemeValues
import fi.pridarel.ruutu2.views.profilemenu.ProfileMenuViewModel

/** Activity to set and show advanced settings */
class AdvancedSettingsActivity: HiltAdvancedSettingsActivity() {

    private val profileMenuViewModel: ProfileMenuViewModel by viewModels()
    private val crashReportsViewModel: CrashReportsViewModel by viewModels()
    private lateinit var videoCompatibilityModeEnabledState: MutableState<Boolean>
    private lateinit var allowCrashReportsState: State<Boolean>

    /** Disable video compatibility mode */
    private fun disableVideoCompatibility() = profileMenuViewModel.setDarkMode(false)

    /** Handle dismissal of the video compatibility dialog */
    private fun onVideoCompatibilityDialogDismissed() = profileMenuViewModel.disableDarkMode()

    /** Enable video compatibility mode */
    private fun enableVideoCompatibility() = profileMenuViewModel.setDarkMode(true)

    /** Open open source licenses menu activity */
    private fun openOpenSourceLicenses() {
        // The title is set before the activity starts so that the licenses screen opens with it.
        OssLicensesMenuActivity.setActivityTitle(getString(R.string.settings_opensource_licenses_header))
        startActivity(Intent(this, OssLicensesMenuActivity::class.java))
    }

    /** Toggle video compatibility mode */
    private fun toggleVideoCompatibilityMode(){
        // The switch flips the shown state first so it moves at once. Turning it off saves false
        // right away, while turning it on only saves true from the dialog's OK button.
        videoCompatibilityModeEnabledState.value = !videoCompatibilityModeEnabledState.value
        if (videoCompatibilityModeEnabledState.value) {
            showVideoCompatibilityDialog()
        } else {
            profileMenuViewModel.setDarkMode(videoCompatibilityModeEnabledState.value)
        }
    }

    /** Toggle crash reports */
    private fun toggleCrashReports() {
        // Both calls negate the value shown now, so the saved preference and the Crashlytics
        // setting get the same new value. For example, if the toggle shows true, both get false.
        crashReportsViewModel.setReportsEnabled(!allowCrashReportsState.value)
        CrashlyticsAnalytics.setCrashlyticsAnalyticsEnabled(!allowCrashReportsState.value)
    }

    /** Open application details in Android system settings */
    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The "package:" scheme with this app's package name opens the system details page for
        // this app, not a general settings list.
        val uri = Uri.parse("package:$packageName")
        intent.data = uri
        startActivity(intent)
    }

    /** Show Video Compatibility Mode explanation dialog  */
    private fun showVideoCompatibilityDialog() {
        // The ContextThemeWrapper gives only this dialog the titled alert style and leaves the
        // activity theme unchanged.
        AlertDialog.Builder(ContextThemeWrapper(this, R.style.RuutuStyle_TitledAlertDialog))
            .setTitle(R.string.settings_video_compatibility_header)
            .setMessage(R.string.settings_video_compatibility_message)
            .setPositiveButton(R.string.ok) { _, _ -> enableVideoCompatibility() }
            .setNegativeButton(R.string.cancel) { _, _ -> disableVideoCompatibility() }
            .setOnDismissListener { onVideoCompatibilityDialogDismissed() }
            .create()
            .show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            val isVideoCompatibilityModeEnabledObservable = profileMenuViewModel.darkModeFlow
            // With initial = false the toggle shows off until the observable emits its first
            // value, and the crash reports toggle below works the same way with its flow.
            val videoCompatibilityModeState = isVideoCompatibilityModeEnabledObservable.subscribeAsState(initial = false)
            // The state object is remembered, so this delegate keeps reading the state captured in
            // the first composition.
            val isVideoCompatibilityModeEnabled by remember { videoCompatibilityModeState }
            // These fields are set inside the composition, and set again on each recomposition, so
            // the click handlers can read them. The cast needs the state from subscribeAsState to
            // be a MutableState. A write to it changes the shown toggle until the observable emits
            // again.
            videoCompatibilityModeEnabledState = videoCompatibilityModeState as MutableState<Boolean>
            allowCrashReportsState = crashReportsViewModel.reportsEnabledFlow.collectAsState(initial = false)
            val allowCrashReports by allowCrashReportsState

            AppTheme {
                Scaffold(
                    topBar = {
                        TopAppBar(
                            title = {
                                Text(
                                    text = getString(R.string.advanced_settings_page_title),
                                    style = AppThemeValues.typography.pageTitle
                                )
                            },
                            navigationIcon = {
                                IconButton(onClick = { onBackPressed() }) {
                                    Icon(Icons.Filled.ArrowBack, contentDescription = getString(R.string.back_icon_description))
                                }
                            },
                            backgroundColor = MaterialTheme.colors.primaryVariant)
                    }
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        modifier = Modifier
                            .fillMaxWidth()
                            .verticalScroll(rememberScrollState())){
                        // Clicks go through the activity methods, so the dialog and the stored
                        // setting are handled outside the composable.
                        ToggleRow(
                            isToggleStateOn = isVideoCompatibilityModeEnabled,
                            onClick = { toggleVideoCompatibilityMode() },
                            headerText = getString(R.string.settings_video_compatibility_header),
                            description = getString(R.string.settings_video_compatibility_summary)
                        )
                        ToggleRow(
                            isToggleStateOn = allowCrashReports,
                            onClick = { toggleCrashReports() },
                            headerText = getString(R.string.settings_allow_crash_reports_title),
                            description = getString(R.string.settings_allow_crash_reports_summary)
                        )
                        IconRow(
                            headerText = getString(R.string.settings_android_settings),
                            onClick = { openAppSettings() },
                            isExternalPageLink = true,
                            externalPageLinkIconDescription = getString(R.string.arrow_outward_icon_description)
                        )
                        DescriptionRow(
                            headerText = getString(R.string.settings_opensource_header),
                            description = getString(R.string.settings_opensource_text),
                            onClick = { openOpenSourceLicenses() }
                        )
                    }
                }
            }
        }
    }
}
