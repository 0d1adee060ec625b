/*
 * Replaces the stock media-route controller view with a custom layout of seek bar, skip buttons,
 * play/pause toggle, title, hint and empty text, all driven by the CastPlayer's streams. The views
 * are assigned in onCreateMediaControlView, and onStart then subscribes to the media
 * configuration, position and player-state streams on the main thread and wires the listeners;
 * onStop disposes those subscriptions. Visibility is split: updateMediaInfo shows or hides the
 * whole control set, while updateControlsVisibility hides the skip buttons and disables seeking.
 * Skip-button seeks stamp lastSeekTime so incoming positions do not overwrite the bar for 3
 * seconds.
 */
package app.cast.player

import android.content.Context
import android.os.Bundle
import android.view.DragEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.mediarouter.app.MediaRouteControllerDialog
import app.playback2.MediaConfiguration
import fi.pridarel.googlecast.casting.CastPlayer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import mediasession.R
import playback.PlaybackPosition
import player.PlayerState
import player.PlayerStateSets
import reactive.DisposableViewModel

open class CastControllerDialog(
    context: Context,
    /**
     * Returns the [CastPlayer] associated with the dialog.
     */
    val googleCastManager: CastPlayer,
    private val compactMode: Boolean
) :
    MediaRouteControllerDialog(context) {
    private lateinit var seekBar: SeekBar
    private lateinit var forwardButton: AppCompatImageView
    private lateinit var backwardButton: AppCompatImageView
    private lateinit var titleView: TextView
    private lateinit var playPauseView: ToggleButton
    private lateinit var hintText: TextView
    private lateinit var emptyView: TextView
    /**
     * Holds every subscription made in onStart; onStop clears all of them.
     */
    private val disposables = DisposableViewModel()

    /**
     * Wall-clock millis of the last skip-button seek. Starting at 0 means the first position
     * update is always applied, since the current time minus 0 is far above 3000.
     */
    private var lastSeekTime = 0L

    /**
     * Every lateinit view is assigned here; any method that touches a view before this runs would
     * throw an uninitialized-property error.
     */
    override fun onCreateMediaControlView(savedInstanceState: Bundle?): View {
        val root = layoutInflater.inflate(R.layout.cast_controller_dialog, null) as ViewGroup
        seekBar = root.findViewById(R.id.seekBar)
        forwardButton = root.findViewById(R.id.forwardButton)
        backwardButton = root.findViewById(R.id.backwardButton)
        playPauseView = root.findViewById(R.id.playPauseView)
        titleView = root.findViewById(R.id.titleView)
        hintText = root.findViewById(R.id.hintText)
        emptyView = root.findViewById(R.id.emptyView)

        return root
    }

    override fun onStart() {
        super.onStart()
        // Runs after super.onCreate, which builds the views through onCreateMediaControlView. The
        // lateinit views are unset before that.
        subscribeToMedia()
        subscribeToPosition()
        subscribeToPlayState()
        bindSeekBar()
        bindPlayPauseClick()
        bindSkipButtons()
        subscribeToMediaState()
        bindHintClick()

        applyEmptyText()
    }

    override fun onStop() {
        super.onStop()
        // Each onStart creates a fresh set of subscriptions, so they are cleared here to avoid
        // stacking duplicates across stop/start cycles.
        disposables.clearOnStop()
    }

    private fun subscribeToPosition() {
        disposables.bindUntilStop(googleCastManager
            .observeCurrentPosition()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { updateSeekBarPosition(it) }
        )
    }

    private fun updateSeekBarPosition(playbackPosition: PlaybackPosition) {
        // Skip position updates shortly after a manual seek
        val shouldUpdate = System.currentTimeMillis() - lastSeekTime >= 3000
        if (shouldUpdate) {
            // Max is set before progress because SeekBar clamps progress to the current max, so a
            // larger new position would otherwise be cut to the old max. Both Long values are
            // narrowed to Int.
            seekBar.max = playbackPosition.duration.toInt()
            seekBar.progress = playbackPosition.position.toInt()
        }
    }

    private fun applyEmptyText() {
        // Reads the theme's showEmptyText flag, which defaults to true when unset, to choose
        // between the two empty-text strings. The finally block recycles the TypedArray even if
        // setText throws.
        val typedArray = context.theme.obtainStyledAttributes(R.styleable.CastControllerDialog)
        try {
            val showEmptyText = typedArray.getBoolean(R.styleable.CastControllerDialog_showEmptyText, true)
            val emptyText = if (showEmptyText) R.string.cast_empty_text else R.string.cast_empty_text_alt
            emptyView.setText(emptyText)
        } finally {
            typedArray.recycle()
        }
    }

    private fun bindHintClick() {
        hintText.setOnClickListener { onHintClicked(it) }
    }

    private fun onHintClicked(view: View) {
        // Pushes true into the player's ready subject before the dialog closes.
        googleCastManager.getReadySubject().onNext(true)
        dismiss()
    }

    private fun subscribeToPlayState() {
        disposables.bindUntilStop(googleCastManager
            .observePlayerState()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { updatePlayPauseState(it) }
        )
    }

    private fun updatePlayPauseState(state: PlayerState) {
        // Only states in playingOnlyStates check the toggle; every other state unchecks it.
        val isPlaying = PlayerStateSets.playingOnlyStates.contains(state)
        playPauseView.isChecked = isPlaying
    }

    private fun bindPlayPauseClick() {
        playPauseView.setOnClickListener { onPlayPauseClicked(it) }
    }

    private fun onPlayPauseClicked(view: View) {
        // The ToggleButton has already flipped its checked state by the time the click listener
        // runs, so this reads the new state.
        when ((view as ToggleButton).isChecked) {
            true -> googleCastManager.stop()
            false -> googleCastManager.pause()
        }
    }

    private fun bindSeekBar() {
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The offset is sent once, when the finger lifts, rather than on every progress
                // change during the drag.
                googleCastManager.setPlaybackOffset(seekBar.progress.toLong())
            }
        })
        seekBar.setOnDragListener { v, e -> onSeekBarDrag(v, e) }
    }
    private fun onSeekBarDrag(view: View, event: DragEvent): Boolean {
        if (event.action == DragEvent.ACTION_DROP) {
            val position = event.x.toInt()
            googleCastManager.setPlaybackOffset(position.toLong())
        }
        // Returning true for every drag event keeps the view receiving the rest of the drag
        // sequence, up to the drop.
        return true
    }


    private fun subscribeToMediaState() {
        // combineLatest emits nothing until both streams have emitted, then emits again on every
        // change of either one.
        disposables.bindUntilStop(Observables.combineLatest(
            googleCastManager.observePlayerState(),
            googleCastManager.observePosition()
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { updateControlsVisibility(it) }
        )
    }

    private fun updateControlsVisibility(pair: Pair<PlayerState, PlaybackPosition>) {
        val state = pair.first
        val position = pair.second

        // Hiding happens for any ad state or for a zero duration, whichever the player state is.
        val shouldHide = state in PlayerStateSets.adStates || position.duration == 0L

        val visibility = if (shouldHide) View.GONE else View.VISIBLE

        backwardButton.visibility = visibility
        forwardButton.visibility = visibility
        // The seek bar keeps its visibility and is only disabled here; its visibility is owned by
        // setControlsVisible.
        seekBar.isEnabled = !shouldHide
    }

    private fun bindSkipButtons() {
        forwardButton.setOnClickListener { onForwardClicked(it) }
        backwardButton.setOnClickListener { onBackwardClicked(it) }
    }

    private fun onForwardClicked(v: View?) {
        val forwardTime = 15000
        // Example with max 60000: progress 50000 leaves 10000, which is at most 15000, so the
        // target is 60000; progress 20000 gives 35000. The bar is updated locally and lastSeekTime
        // is stamped so position updates do not snap it back.
        val position = when {
            (seekBar.max - seekBar.progress) <= forwardTime -> seekBar.max
            else -> seekBar.progress + forwardTime
        }
        googleCastManager.setPlaybackOffset(position.toLong())
        seekBar.progress = position
        lastSeekTime = System.currentTimeMillis()
    }

    private fun onBackwardClicked(v: View?) {
        val backTime = 15000
        val position = when {
            (seekBar.progress < backTime) -> 0
            else -> seekBar.progress - backTime
        }
        googleCastManager.setPlaybackOffset(position.toLong())
        seekBar.progress = position
        lastSeekTime = System.currentTimeMillis()
    }

    private fun subscribeToMedia() {
        disposables.bindUntilStop(googleCastManager.observeMediaConfiguration()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { updateMediaInfo(it) }
        )
    }

    private fun updateMediaInfo(mediaConfig: MediaConfiguration?) {
        // A null configuration or one without a channel ID counts as invalid, which hides the
        // controls and shows the empty view.
        val hasValidConfig = mediaConfig?.hasChannelId() == true
        setControlsVisible(hasValidConfig)
        if (hasValidConfig) {
            titleView.text = mediaConfig?.title
        }
    }

    private fun setControlsVisible(visible: Boolean) {
        val seekbarVisibility = if (visible) View.VISIBLE else View.GONE
        // The hint appears only when the controls are visible and compactMode is off.
        val hintVisibility = when (visible && !compactMode) {
            true -> View.VISIBLE
            false -> View.GONE
        }
        val emptyVisibility = when (visible) {
            true -> View.GONE
            false -> View.VISIBLE
        }

        seekBar.visibility = seekbarVisibility
        titleView.visibility = seekbarVisibility
        playPauseView.visibility = seekbarVisibility

        // Skip buttons are only ever hidden here. Showing them is left to
        // updateControlsVisibility, so the two subscriptions do not fight over them.
        if (!visible) {
            backwardButton.visibility = View.GONE
            forwardButton.visibility = View.GONE
        }

        hintText.visibility = hintVisibility
        emptyView.visibility = emptyVisibility
    }
}
