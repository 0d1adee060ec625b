/*
 * Debug settings screen that switches the Ruutu and TNT backends between staging and normal, and
 * opens videos, streams, channels, series, movies, pages or deeplinks from a typed id or string.
 * Both staging switches store their choice, clear the user cache and set restartRequired, which
 * survives recreation through the saved instance state. onCreate inflates the layout, and onStart
 * then reads the stored flags and wires every control. When the screen is destroyed for good with
 * restartRequired set, restartApp schedules MainActivity and ends the process so the new backend
 * choice is loaded on a fresh start.
 */
package fi.pridarel.ruutu2.views.settings.debug

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.google.android.material.switchmaterial.SwitchMaterial
import com.thirdpresence.ruutu.R
import config.BackendConfig.BackendType
import fi.pridarel.ruutu2.RuutuApplication
import fi.pridarel.ruutu2.views.BaseActivity
import fi.pridarel.ruutu2.views.DeeplinkHandler
import fi.pridarel.ruutu2.views.browsing.MainActivity
import fi.pridarel.ruutu2.views.movie.MovieActivity
import fi.pridarel.ruutu2.views.player.PlayerActivity
import fi.pridarel.ruutu2.views.series.SeriesActivity
import mapper.MediaMapper
import staging.backend
import staging.isTntStaging
import staging.setRuutuStaging
import staging.setTntStaging
import kotlin.system.exitProcess

class DebugSettingsActivity : BaseActivity() {
    /**
     * Set only by the two staging switch listeners and never reset to false here; onDestroy reads
     * it to decide whether the whole app must restart.
     */
    private var restartRequired = false

    /**
     * Sets isChecked from the stored flag before attaching the listener, so re-running this from
     * onStart does not count as a user change or set restartRequired.
     */
    private fun setupTntStaging() {
        val tntStaging = findViewById<SwitchMaterial>(R.id.use_staging_backend_for_tnt_switch)
        tntStaging.visibility = View.VISIBLE
        tntStaging.isChecked = isTntStaging(this)
        tntStaging.setOnCheckedChangeListener { checkBox, isChecked ->
            restartRequired = true
            setTntStaging(this, isChecked)
            // Cached user data may come from the previous backend, so it is dropped as soon as the
            // choice changes.
            RuutuApplication.appComponent()
                .userComponent().cacheManager().clear(false)
        }
    }

    private fun setupOpenVideo() {
        val openVideo = findViewById<Button>(R.id.open_video)
        openVideo.setOnClickListener {
            // Input that is not an integer, such as "12a" or an empty string, throws
            // NumberFormatException in toInt and is ignored, so the dialog just closes.
            showInputDialog(getString(R.string.debug_open_video_with_media_id)) { input ->
                try {
                    val mediaId = input.toInt()
                    // The subscription is handed to addDisposable, which ties it to the activity
                    // rather than leaving it running on its own.
                    addDisposable(
                        RuutuApplication.appComponent()
                            .mediaComponent()
                            .getMedia(mediaId)
                            .switchMap {
                                // A media item that is not playable becomes a stream error, so it
                                // reaches the same "not found" toast as a failed lookup instead of
                                // opening the player.
                                if (!it.isPlayable) throw RuntimeException()
                                MediaMapper.toPlayable(it)
                            }
                            .subscribe({
                                PlayerActivity.start(this, it)
                            }, {
                                Toast.makeText(this, "not found $mediaId", Toast.LENGTH_SHORT).show()
                            })
                    )
                } catch (e: NumberFormatException) {
                }
            }
        }
    }

    private fun setupOpenChannel() {
        val openChannel = findViewById<Button>(R.id.open_channel)
        openChannel.setOnClickListener {
            showInputDialog(getString(R.string.debug_open_channel_with_channel_id)) { input ->
                try {
                    val channelId = input.toInt()
                    addDisposable(
                        RuutuApplication.appComponent()
                            .contentComponent()
                            .getChannel(channelId)
                            .subscribe({
                                PlayerActivity.start(this, it)
                            }, {
                                Toast.makeText(this, "not found $channelId", Toast.LENGTH_SHORT).show();
                            })
                    )
                } catch (e: NumberFormatException) {
                }
            }
        }
    }

    /**
     * Ruutu staging and TNT staging exclude each other in the UI: while Ruutu staging is on, the
     * TNT switch is disabled and the notice is shown. The lines after the listener apply the same
     * rule to the stored value when the screen is built.
     */
    private fun setupStagingBackend() {
        val ruutuStaging = findViewById<SwitchMaterial>(R.id.use_staging_backend_switch)
        val ruutuStagingNotice = findViewById<TextView>(R.id.staging_tnt_is_not_supported)
        val tntStaging = findViewById<SwitchMaterial>(R.id.use_staging_backend_for_tnt_switch)

        // Reads the persisted Ruutu backend config, so the switch shows the saved state rather
        // than a default.
        val isChecked = backend(this, BackendType.Ruutu).isStaging
        ruutuStaging.visibility = View.VISIBLE
        ruutuStaging.isChecked = isChecked
        ruutuStaging.setOnCheckedChangeListener { checkBox, isChecked ->
            restartRequired = true
            setRuutuStaging(this, isChecked)
            RuutuApplication.appComponent()
                .userComponent().cacheManager().clear(false)
            if (isChecked) {
                ruutuStagingNotice.visibility = View.VISIBLE
                tntStaging.isEnabled = false
            } else {
                ruutuStagingNotice.visibility = View.GONE
                tntStaging.isEnabled = true
            }
        }
        // Mirrors the listener branches for the initial state. For example, a stored staging value
        // of true shows the notice and disables the TNT switch before the user touches anything.
        ruutuStagingNotice.visibility = if (isChecked) View.VISIBLE else View.GONE
        tntStaging.isEnabled = !isChecked
    }


    private fun setupOpenDeeplink() {
        val openDeeplink = findViewById<Button>(R.id.open_deeplink)
        openDeeplink.setOnClickListener {
            showInputDialog(getString(R.string.debug_open_deeplink)) { input ->
                try {
                    // Any Throwable from the handler, not only a parse error, is turned into an
                    // "Unknown deeplink" toast.
                    DeeplinkHandler.handleDeeplink(input, this)
                } catch (e: Throwable) {
                    Toast.makeText(this, "Unknown deeplink: $input", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun setupOpenMovie() {
        val openMovie = findViewById<Button>(R.id.open_movie)
        openMovie.setOnClickListener {
            showInputDialog(getString(R.string.debug_open_movie_with_movie_id)) { input ->
                try {
                    val movieId = input.toInt()
                    addDisposable(
                        RuutuApplication.appComponent()
                            .contentComponent()
                            .getMovie(movieId)
                            .subscribe({
                                MovieActivity.start(this, it)
                            }, {
                                Toast.makeText(this, "not found $movieId", Toast.LENGTH_SHORT).show();
                            })
                    )
                } catch (e: NumberFormatException) {
                }
            }
        }
    }

    private fun setupOpenStream() {
        val openStream = findViewById<Button>(R.id.open_stream)
        openStream.setOnClickListener {
            showInputDialog(getString(R.string.debug_open_stream_with_stream_id)) { input ->
                try {
                    val streamId = input.toInt()
                    addDisposable(
                        RuutuApplication.appComponent()
                            .contentComponent()
                            .getStream(streamId)
                            .subscribe({
                                PlayerActivity.start(this, it)
                            }, {
                                Toast.makeText(this, "not found $streamId", Toast.LENGTH_SHORT).show()
                            })
                    )
                } catch (e: NumberFormatException) {
                }
            }
        }
    }

    private fun setupOpenSeries() {
        val openSeries = findViewById<Button>(R.id.open_series)
        openSeries.setOnClickListener {
            showInputDialog(getString(R.string.debug_open_series_with_series_id)) { input ->
                try {
                    val seriesId = input.toInt()
                    // Unlike movies and streams, the series is not fetched first; the id is passed
                    // straight to SeriesActivity, so an unknown id is not caught here.
                    SeriesActivity.start(this, seriesId)
                } catch (e: NumberFormatException) {
                }
            }
        }
    }

    /**
     * onValueReceived runs only when OK is pressed and always receives the raw text, which may be
     * empty. Cancel just dismisses the dialog without calling it.
     */
    private fun showInputDialog(message: String, onValueReceived: (String) -> Unit) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(message)
        val input = EditText(this)
        input.inputType = InputType.TYPE_CLASS_TEXT
        builder.setView(input)

        builder.setPositiveButton("OK") { dialog, which ->
            onValueReceived(input.text.toString())
        }
        builder.setNegativeButton("Cancel") { dialog, which -> dialog.cancel() }

        builder.show()
    }

    private fun setupOpenPage() {
        val openPage = findViewById<Button>(R.id.open_page)
        openPage.setOnClickListener {
            showInputDialog(getString(R.string.debug_open_page_id)) { input ->
                try {
                    val pageId = input.toInt()
                    MainActivity.openPage(this, pageId)
                } catch (e: NumberFormatException) {
                }
            }
        }
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.my_action_bar)
        setSupportActionBar(toolbar)
        // The non-null assertion relies on setSupportActionBar having installed the toolbar just
        // above.
        supportActionBar!!.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(true)
            title = getString(R.string.debug_title)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fresh launch has a null bundle, so the comparison with true yields false instead of
        // throwing.
        restartRequired = savedInstanceState?.getBoolean("restartRequired") == true
        setupBase()
        // The layout must be inflated here, because onStart looks up every view with findViewById.
        setContentView(R.layout.activity_debug_settings)
        setupToolbar()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("restartRequired", restartRequired)
    }

    override fun onDestroy() {
        // isChangingConfigurations is true during a rotation, so the activity is simply recreated
        // and the flag is restored from the bundle instead of triggering a restart. If a restart
        // happens, super.onDestroy is never reached, because restartApp ends the process.
        if (restartRequired && !isChangingConfigurations) {
            restartApp()
        } else {
            super.onDestroy()
        }
    }

    /**
     * Runs on every start, not only the first, so the switches are re-read from storage and each
     * click and check listener is replaced rather than added twice.
     */
    override fun onStart() {
        super.onStart()
        setupStagingBackend()
        setupTntStaging()
        setupOpenVideo()
        setupOpenStream()
        setupOpenChannel()
        setupOpenSeries()
        setupOpenMovie()
        setupOpenDeeplink()
        setupOpenPage()
    }

    // Schedules MainActivity to launch shortly after the process is killed.
    private fun restartApp() {
        // The cache is cleared once more right before the process ends, so the relaunched app does
        // not reuse entries from the old backend.
        RuutuApplication.appComponent()
            .userComponent().cacheManager().clear(false)
        // A fixed request code with FLAG_UPDATE_CURRENT reuses the same PendingIntent slot on
        // repeated restarts. FLAG_IMMUTABLE is only added from API 23, where it exists.
        val pendingIntent = PendingIntent.getActivity(
            this, 1234466, Intent(this, MainActivity::class.java),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        )
        val mgr = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The RTC alarm fires 100 ms of wall-clock time after now. That gives exitProcess(0) time
        // to terminate, so the system launches MainActivity in a new process.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent)
        exitProcess(0)
    }

}
