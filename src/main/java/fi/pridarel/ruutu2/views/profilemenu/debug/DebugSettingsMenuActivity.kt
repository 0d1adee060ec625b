/*
 * A debug screen built with Compose that lets a user pick backend environments for each service,
 * edit a client value, and open content by id or deep link. loadPreferences copies the stored
 * preference strings into MutableState fields. The Compose widgets show and edit those states, and
 * their callbacks save the values back through AnalyticsPreferences. Choosing a preset overall
 * environment writes a fixed value for every service and reloads the states, while changing a
 * single service moves the overall choice to Custom. Any change sets restartOnExit, which survives
 * activity recreation through the saved state; when the activity is finally destroyed with it set,
 * the process relaunches MainActivity.
 */
package fi.pridarel.ruutu2.views.profilemenu.debug

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fi.pridarel.core.components.EnvButtonRow
import fi.pridarel.core.components.EditableTextField
import fi.pridarel.core.components.EnvSection
import fi.pridarel.ruutu2.ui.components.HeaderText
import fi.pridarel.core.components.ActionButton
import fi.pridarel.core.components.LoginApiText
import fi.pridarel.core.components.LoginSection
import fi.pridarel.core.components.PlainTextField
import fi.pridarel.ruutu2.RuutuApplication
import fi.pridarel.ruutu2.ui.theme.AppTheme
import fi.pridarel.ruutu2.views.LaunchUrlActivity
import fi.pridarel.ruutu2.views.browsing.MainActivity
import fi.pridarel.ruutu2.views.BaseCastActivity
import analytics.AnalyticsPreferences
import app.backend.BackendProfiles
import app.backend.BackendProfiles.BackendService
import app.backend.BackendProfiles.Environment
import logging.Log2
import com.thirdpresence.ruutu.R
import app.browsing.getPlayable as playableSourceOf
import settings.NativeSettings

/**
 * Extends BaseCastActivity, whose companion playItem is used to start playback of fetched
 * channels, streams and videos.
 */
class DebugSettingsMenuActivity : BaseCastActivity() {

    /**
     * Set to true by every settings change and read in onDestroy. It is also written to the saved
     * instance state, so recreating the activity does not lose a pending restart.
     */
    private var restartOnExit: Boolean = false
    /**
     * Starts empty and is never loaded from preferences; it is bound only to the page id text
     * field.
     */
    private val pageIdState = mutableStateOf("")
    /**
     * Each state from here down holds one stored preference string. loadPreferences fills them,
     * and the Compose widgets read and write them, so writing .value recomposes the bound
     * controls.
     */
    private val capiClientState = mutableStateOf("")
    private val overallEnvState = mutableStateOf("")
    private val capiBackendState = mutableStateOf("")
    private val structureApiState = mutableStateOf("")
    private val mccState = mutableStateOf("")
    private val gatlingState = mutableStateOf("")
    private val tntState = mutableStateOf("")
    private val loginApisState = mutableStateOf("")

    /**
     * Reads every stored backend and client preference into its state. It is called in onCreate
     * and again after a preset is applied, so the per-service selectors show whatever was just
     * written. pageIdState is not touched.
     */
    private fun loadPreferences() {
        capiClientState.value = AnalyticsPreferences.getCapiClientPreference(this)
        overallEnvState.value = AnalyticsPreferences.getOverallBackendPreference(this)
        capiBackendState.value = AnalyticsPreferences.getCapiBackendPreference(this)
        structureApiState.value = AnalyticsPreferences.getStructureApiBackendPreference(this)
        mccState.value = AnalyticsPreferences.getMccBackendPreference(this)
        gatlingState.value = AnalyticsPreferences.getGatlingBackendPreference(this)
        tntState.value = AnalyticsPreferences.getTntBackendPreference(this)
        loginApisState.value = AnalyticsPreferences.getLoginApisBackendPreference(this)
    }

    /**
     * Starts the activity described by the intent that NativeSettings.intent builds for this
     * context.
     */
    private fun openNativeSettings() {
        startActivity(NativeSettings.intent(this))
    }

    /**
     * Shows a dialog with a single text input. OK passes the text exactly as typed, including an
     * empty string, to onValueReceived. Cancel closes the dialog without calling it. Every
     * content-opening dialog below goes through this method.
     */
    private fun showInputDialog(title: String, onValueReceived: (String) -> Unit) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)

        val input = EditText(this)
        input.inputType = 1
        builder.setView(input)

        builder.setPositiveButton("OK") { _, _ -> onValueReceived(input.text.toString()) }
        builder.setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }

        builder.show()
    }

    private fun doNothing() {
    }

    /**
     * Turns the overall choice into per-service preferences by matching the Environment toString
     * values. Production writes Production for all six services. Beta writes Beta only for Capi
     * and Production for the other five. Staging writes Staging for all six. Any other string,
     * such as Custom, matches no branch and writes nothing, but the states are still reloaded.
     */
    private fun applyOverallEnvironment() {
        val value = overallEnvState.value
        when (value) {
            Environment.Production.toString() -> {
                AnalyticsPreferences.setCapiBackendPreference(
                    this,
                    Environment.Production.toString()
                )
                AnalyticsPreferences.setStructureApiBackendPreference(
                    this, Environment.Production.toString()
                )
                AnalyticsPreferences.setMccBackendPreference(this, Environment.Production.toString())
                AnalyticsPreferences.setGatlingBackendPreference(
                    this,
                    Environment.Production.toString()
                )
                AnalyticsPreferences.setTntBackendPreference(this, Environment.Production.toString())
                AnalyticsPreferences.setLoginApisBackendPreference(
                    this,
                    Environment.Production.toString()
                )
            }

            Environment.Beta.toString() -> {
                AnalyticsPreferences.setCapiBackendPreference(this, Environment.Beta.toString())
                AnalyticsPreferences.setStructureApiBackendPreference(
                    this,
                    Environment.Production.toString()
                )
                AnalyticsPreferences.setMccBackendPreference(this, Environment.Production.toString())
                AnalyticsPreferences.setGatlingBackendPreference(
                    this,
                    Environment.Production.toString()
                )
                AnalyticsPreferences.setTntBackendPreference(this, Environment.Production.toString())
                AnalyticsPreferences.setLoginApisBackendPreference(
                    this,
                    Environment.Production.toString()
                )
            }

            Environment.Staging.toString() -> {
                AnalyticsPreferences.setCapiBackendPreference(this, Environment.Staging.toString())
                AnalyticsPreferences.setStructureApiBackendPreference(
                    this,
                    Environment.Staging.toString()
                )
                AnalyticsPreferences.setMccBackendPreference(this, Environment.Staging.toString())
                AnalyticsPreferences.setGatlingBackendPreference(this, Environment.Staging.toString())
                AnalyticsPreferences.setTntBackendPreference(this, Environment.Staging.toString())
                AnalyticsPreferences.setLoginApisBackendPreference(this, Environment.Staging.toString())
            }
        }
        // Without this reload, the EnvSection selectors would keep showing the per-service values
        // from before the preset was written.
        loadPreferences()
    }

    /**
     * Relaunches the app in a new process so the changed settings take effect from a fresh start.
     * The pending flag on pridarelEnv is cleared first.
     */
    private fun restartApp() {
        RuutuApplication.appComponent().pridarelEnv.setPending(false)

        val intent = Intent(this, MainActivity::class.java)
        // MainActivity is started as the root of a new task, with any activities above it cleared.
        val flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK

        intent.addFlags(flags)

        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code.
        // FLAG_IMMUTABLE is required for PendingIntents when targeting recent Android versions.
        val pendingIntent =
            PendingIntent.getActivity(this, 1234466, intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val mgr = getSystemService(ALARM_SERVICE) as AlarmManager
        // The alarm fires 100 ms later in wall-clock time. It must be registered before
        // System.exit ends the process; otherwise nothing would start MainActivity again.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent)
        System.exit(0)
    }

    /**
     * Saves whatever text capiClientState holds when the field's action fires, and marks the app
     * for restart.
     */
    private fun applyCapiClient() {
        AnalyticsPreferences.setCapiClientPreference(this, capiClientState.value)
        restartOnExit = true
    }

    /**
     * Saves the state value of the given service. If the overall choice is not already Custom, it
     * then switches it to Custom. Example: with overall Beta, picking Staging for Mcc stores
     * Staging for Mcc and then stores Custom as the overall choice. Because Custom skips
     * applyOverallEnvironment, the new Mcc value is not overwritten.
     */
    private fun applyBackendSelection(service: BackendService) {
        when (service) {
            BackendService.Capi -> AnalyticsPreferences.setCapiBackendPreference(
                this,
                capiBackendState.value
            )
            BackendService.StructureApi -> AnalyticsPreferences.setStructureApiBackendPreference(
                this,
                structureApiState.value
            )
            BackendService.Mcc -> AnalyticsPreferences.setMccBackendPreference(this, mccState.value)
            BackendService.Gatling -> AnalyticsPreferences.setGatlingBackendPreference(
                this,
                gatlingState.value
            )
            BackendService.Tnt -> AnalyticsPreferences.setTntBackendPreference(this, tntState.value)
            BackendService.LoginApis -> AnalyticsPreferences.setLoginApisBackendPreference(
                this,
                loginApisState.value
            )

            else -> { /* Do nothing for other services */ }
        }

        // For services that match no branch, nothing is stored, but this switch to Custom and the
        // restart flag still happen.
        if (overallEnvState.value != Environment.Custom.toString()) {
            selectOverallEnvironment(Environment.Custom)
        }
        restartOnExit = true
    }

    /**
     * Updates the state first, so the overall button row recomposes with the new choice, and then
     * saves it as the overall preference before any per-service values are written.
     */
    private fun selectOverallEnvironment(environment: Environment) {
        overallEnvState.value = environment.toString()

        AnalyticsPreferences.setOverallBackendPreference(this, overallEnvState.value)
        // Only apply predefined selections as preferences right away, custom overrides are
        // saved per service
        if (overallEnvState.value != Environment.Custom.toString()) {
            applyOverallEnvironment()
        }
        // Set even when Custom is chosen, because the stored overall preference itself has
        // changed.
        restartOnExit = true
    }

    /**
     * Parses the input as an Int, so an empty, non-numeric or out-of-range value throws
     * NumberFormatException, which is caught. A valid id is fetched through
     * dynamicGatlingApiRepository. On success the channel is played; on error a toast shows the
     * id. The subscription is passed to addDisposable.
     */
    private fun showOpenChannelDialog() {
        val title = getString(R.string.debug_open_channel_with_channel_id)
        showInputDialog(title) { inputValue ->
            try {
                val id = inputValue.toInt()
                addDisposable(
                    RuutuApplication.getEnv().dynamicGatlingApiRepository.getChannelById(id).subscribe(
                        { channel -> BaseCastActivity.playItem(this, channel) },
                        { Toast.makeText(this, "not found $id", Toast.LENGTH_SHORT).show() }
                    )
                )
            } catch (e: NumberFormatException) {
            }
        }
    }

    /**
     * Passes the raw input text, including an empty string, straight to LaunchUrlActivity.launch.
     */
    private fun showOpenDeeplinkDialog() {
        val title = getString(R.string.debug_open_deeplink)
        showInputDialog(title) { inputValue ->
            LaunchUrlActivity.launch(inputValue, this)
        }
    }

    /**
     * Follows the same parse, fetch and toast pattern as the channel dialog, but opens the result
     * through MainActivity.startWithMovie.
     */
    private fun showOpenMovieDialog() {
        val title = getString(R.string.debug_open_movie_with_movie_id)
        showInputDialog(title) { inputValue ->
            try {
                val id = inputValue.toInt()
                addDisposable(
                    RuutuApplication.getEnv().dynamicGatlingApiRepository.getVideoById(id).subscribe(
                        { videoItem -> MainActivity.startWithMovie(this, videoItem) },
                        { Toast.makeText(this, "not found $id", Toast.LENGTH_SHORT).show() }
                    )
                )
            } catch (e: NumberFormatException) {
                // A non-numeric movie id is logged through Log2 with an empty message; no toast is
                // shown.
                Log2.instance.logError(e, "")
            }
        }
    }

    /**
     * Makes no repository lookup. A parsed page id goes straight to MainActivity.startWithPage,
     * and parse failures are logged.
     */
    private fun showOpenPageDialog() {
        val title = getString(R.string.debug_open_page_id)
        showInputDialog(title) { inputValue ->
            try {
                val id = inputValue.toInt()
                MainActivity.startWithPage(this, id)
            } catch (e: NumberFormatException) {
                Log2.instance.logError(e, "Error on showOpenPageDialog.")
            }
        }
    }

    /**
     * Series ids are passed on as text with no Int parsing, so any input, including an empty one,
     * reaches MainActivity.startWithSeries.
     */
    private fun showOpenSeriesDialog() {
        val title = getString(R.string.debug_open_series_with_series_id)
        showInputDialog(title) { inputValue ->
            MainActivity.startWithSeries(this, inputValue)
        }
    }

    /**
     * Follows the same pattern as the channel dialog but fetches with getVideoStreamById before
     * playing the result.
     */
    private fun showOpenStreamDialog() {
        val title = getString(R.string.debug_open_stream_with_stream_id)
        showInputDialog(title) { inputValue ->
            try {
                val id = inputValue.toInt()
                addDisposable(
                    RuutuApplication.getEnv().dynamicGatlingApiRepository.getVideoStreamById(id).subscribe(
                        { stream -> BaseCastActivity.playItem(this, stream) },
                        { Toast.makeText(this, "not found $id", Toast.LENGTH_SHORT).show() }
                    )
                )
            } catch (e: NumberFormatException) {
            }
        }
    }

    /**
     * The media id is parsed to Int and then turned back into a String for observeMetadata. Input
     * "007" therefore requests "7", and non-numeric text never reaches the repository.
     */
    private fun showOpenVideoDialog() {
        val title = getString(R.string.debug_open_video_with_media_id)
        showInputDialog(title) { inputValue ->
            try {
                val id = inputValue.toInt()
                addDisposable(
                    RuutuApplication.getEnv()
                        .mccRepository
                        .observeMetadata(Integer.toString(id))
                        .flatMap { d ->
                            if (!d.hasChannelId()) {
                                // An exception thrown inside the flatMap mapper becomes an error
                                // signal in RxJava, so metadata without a channel id ends in the
                                // same "not found" toast as a failed lookup.
                                throw RuntimeException()
                            }
                            // For metadata that has a channel id, playableSourceOf supplies the
                            // stream whose result is passed to playItem.
                            playableSourceOf(d)
                        }
                        .subscribe(
                            { video -> BaseCastActivity.playItem(this, video) },
                            { Toast.makeText(this, "not found $id", Toast.LENGTH_SHORT).show() }
                        )
                )
            } catch (e: NumberFormatException) {
            }
        }
    }

    /**
     * The restart flag is restored before preferences are loaded. The == true check makes a null
     * bundle, as on first creation, count as false.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        restartOnExit = savedInstanceState?.getBoolean("restartOnExit") == true
        loadPreferences()

        setContent {
            AppTheme {
                Scaffold(
                    topBar = {
                        TopAppBar(
                            title = { Text(getString(R.string.debug_title)) },
                            navigationIcon = {
                                IconButton(onClick = { onBackPressed() }) {
                                    Icon(
                                        Icons.Filled.ArrowBack,
                                        getString(R.string.back_icon_description)
                                    )
                                }
                            },
                            backgroundColor = MaterialTheme.colors.background
                        )
                    }
                ) { paddingValues ->
                    Column(
                        modifier =
                        Modifier.fillMaxWidth()
                            .background(MaterialTheme.colors.background)
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Opens the screen built by openNativeSettings.
                        Button(
                            onClick = { openNativeSettings() }
                        ) {
                            Text("Native settings")
                        }

                        HeaderText(getString(R.string.debug_open_page_by_id))
                        PlainTextField(pageIdState)
                        ActionButton(getString(R.string.debug_open_page)) { doNothing() }

                        HeaderText(getString(R.string.debug_client_for_capi))
                        // applyCapiClient reads capiClientState at the moment the field's action
                        // runs.
                        EditableTextField(state = capiClientState, action = ::applyCapiClient)

                        HeaderText(getString(R.string.debug_select_overall_env))

                        // Offers only the three presets. Custom is not an option here; it is set
                        // only through applyBackendSelection.
                        EnvButtonRow(
                            selectedState = overallEnvState,
                            option1 = Environment.Production.toString(),
                            action1 = { selectOverallEnvironment(Environment.Production) },
                            option2 = Environment.Beta.toString(),
                            action2 = { selectOverallEnvironment(Environment.Beta) },
                            option3 = Environment.Staging.toString(),
                            action3 = { selectOverallEnvironment(Environment.Staging) }
                        )

                        HeaderText(getString(R.string.debug_select_custom_envs))

                        // Each section takes its own option list from BackendProfiles. Because
                        // applyBackendSelection reads the service's state, the section must update
                        // selectedState before it calls action.
                        EnvSection(
                            title = getString(R.string.debug_capi),
                            options = BackendProfiles.allEnvironments,
                            selectedState = capiBackendState,
                            action = { applyBackendSelection(BackendService.Capi) }
                        )
                        EnvSection(
                            title = getString(R.string.debug_structure_api),
                            options = BackendProfiles.apiKeyEnvironments,
                            selectedState = structureApiState,
                            action = { applyBackendSelection(BackendService.StructureApi) }
                        )
                        EnvSection(
                            title = getString(R.string.debug_mcc),
                            options = BackendProfiles.sentryEnvironments,
                            selectedState = mccState,
                            action = { applyBackendSelection(BackendService.Mcc) }
                        )
                        EnvSection(
                            title = getString(R.string.debug_gatling),
                            options = BackendProfiles.analyticsEnvironments,
                            selectedState = gatlingState,
                            action = { applyBackendSelection(BackendService.Gatling) }
                        )
                        // Receives loginApisState alongside tntState, but its action saves only
                        // the Tnt choice.
                        LoginSection(
                            title = getString(R.string.debug_tnt),
                            options = BackendProfiles.stableEnvironments,
                            selectedState = tntState,
                            loginState = loginApisState,
                            action = { applyBackendSelection(BackendService.Tnt) }
                        )
                        // Shows the staging warning text based on the current loginApisState.
                        LoginApiText(
                            selectedState = loginApisState,
                            warningText = getString(R.string.debug_use_staging_backend_for_tnt_warning)
                        )
                        EnvSection(
                            title = getString(R.string.debug_login_apis),
                            options = BackendProfiles.debugEnvironments,
                            selectedState = loginApisState,
                            action = { applyBackendSelection(BackendService.LoginApis) }
                        )

                        Spacer(modifier = Modifier.height(40.dp))
                        HeaderText(getString(R.string.debug_open_content))

                        // Each of these buttons opens the matching input dialog, and the typed id
                        // is handled in the show…Dialog methods above.
                        ActionButton(getString(R.string.debug_open_video_with_media_id)) { showOpenVideoDialog() }
                        ActionButton(getString(R.string.debug_open_stream_with_stream_id)) { showOpenStreamDialog() }
                        ActionButton(getString(R.string.debug_open_channel_with_channel_id)) { showOpenChannelDialog() }
                        ActionButton(getString(R.string.debug_open_series_with_series_id)) { showOpenSeriesDialog() }
                        ActionButton(getString(R.string.debug_open_movie_with_movie_id)) { showOpenMovieDialog() }
                        ActionButton(getString(R.string.debug_open_deeplink)) { showOpenDeeplinkDialog() }
                        ActionButton(getString(R.string.debug_open_page_id)) { showOpenPageDialog() }
                    }
                }
            }
        }
    }

    /**
     * Stores the flag under the same key onCreate reads, so a recreated activity keeps any pending
     * restart.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("restartOnExit", restartOnExit)
    }

    /**
     * isChangingConfigurations is true when the activity is being recreated, for example on
     * rotation. In that case the flag travels through the bundle and no restart happens.
     * restartApp ends the process, so super.onDestroy runs only on the else path.
     */
    override fun onDestroy() {
        if (restartOnExit && !isChangingConfigurations) {
            restartApp()
        } else {
            super.onDestroy()
        }
    }
}
