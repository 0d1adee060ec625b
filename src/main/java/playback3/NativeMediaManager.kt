/*
 * Turns Android audio focus changes and media session transport callbacks into RxJava events that
 * a player subscribes to: play, pause, stop and a target volume. Call initialize before anything
 * else, since it sets the media session and the AudioManager that the other methods read. Each
 * focus change updates focusState and then runs updateVolume, which emits either a pause or a
 * volume. Only the most recently created focus listener may act. abandonAudioFocus swaps in a
 * fresh listener, so callbacks that arrive late on the old one are ignored. release ends the
 * session and gives up focus.
 */
package playback3

import android.content.Context
import android.media.AudioManager
import android.support.v4.media.session.MediaSessionCompat
import kotlin.Unit as Empty
import fi.pridarel.googlecast.service.BaseCastService
import io.reactivex.subjects.PublishSubject
import logging.Log2

class NativeMediaManager {
    /**
     * Set only by initialize; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mediaSession: MediaSessionCompat
    private var audioManager: AudioManager? = null
    /**
     * The single listener allowed to change focusState, compared by identity inside each callback.
     */
    private lateinit var latestAudioFocusListener: AudioManager.OnAudioFocusChangeListener

    private val tag: String = NativeMediaManager::class.java.simpleName

    private enum class AudioFocusState {
        NO_FOCUS_NO_DUCK,
        NO_FOCUS_CAN_DUCK,
        FOCUSED,
    }

    /**
     * Starts with no focus, so updateVolume pauses until a gain callback arrives.
     */
    private var focusState = AudioFocusState.NO_FOCUS_NO_DUCK

    /**
     * Emits when focus is gained and when the media session receives onPlay.
     */
    val playEvents = PublishSubject.create<Empty>()

    // pause playback
    val pauseEvents = PublishSubject.create<Empty>()

    val stopEvents = PublishSubject.create<Empty>()

    // events which instruct which volume to play on
    val volumeSubject = PublishSubject.create<Float>()

    /**
     * Replaces the listener before abandoning, so the abandoned one goes silent at once. Returns
     * null when audioManager is unset.
     */
    private fun abandonAudioFocus(): Int? {
        val heldListener = latestAudioFocusListener
        latestAudioFocusListener = createFocusListener()
        return audioManager?.abandonAudioFocus(heldListener)
    }

    private fun createFocusListener(): AudioManager.OnAudioFocusChangeListener {
        return object : AudioManager.OnAudioFocusChangeListener {
            override fun onAudioFocusChange(focusChange: Int) {
                // only the most recently created listener reacts to focus changes
                if (this != latestAudioFocusListener) {
                    return
                }
                // Any other focus code leaves focusState unchanged, but updateVolume still runs
                // below and re-emits for the current state.
                when (focusChange) {
                    AudioManager.AUDIOFOCUS_GAIN -> {
                        Log2.tree.debug("gained audio focus")
                        focusState = AudioFocusState.FOCUSED
                        playEvents.onNext(Empty)
                    }
                    AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                        Log2.tree.debug("lost audio focus")
                        focusState = AudioFocusState.NO_FOCUS_NO_DUCK
                    }
                    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                        Log2.tree.debug("lost audio focus, can duck")
                        focusState = AudioFocusState.NO_FOCUS_CAN_DUCK
                    }
                }
                updateVolume()
            }
        }
    }

    /**
     * Maps the focus state to an event: NO_FOCUS_NO_DUCK emits a pause and no volume,
     * NO_FOCUS_CAN_DUCK emits 0.1f, and FOCUSED emits 1.0f.
     */
    private fun updateVolume() {
        if (focusState == AudioFocusState.NO_FOCUS_NO_DUCK) {
            // we have no focus and hence will pause playback
            Log2.tree.debug("has no focus and hence will pause()")
            pauseEvents.onNext(Empty)
            return
        }
        val volume =
            if (focusState == AudioFocusState.NO_FOCUS_CAN_DUCK) {
                Log2.tree.debug("playing with ducked volume because we don't have full focus")
                0.1f
            } else {
                1.0f
            }
        volumeSubject.onNext(volume)
    }

    private fun createMediaCallback(): MediaSessionCompat.Callback {
        return object : MediaSessionCompat.Callback() {
            override fun onStop() {
                stopEvents.onNext(Empty)
            }

            override fun onPause() {
                pauseEvents.onNext(Empty)
            }

            override fun onPlay() {
                playEvents.onNext(Empty)
            }
        }
    }

    /**
     * Acts only while FOCUSED. The state resets only if abandoning returns
     * AUDIOFOCUS_REQUEST_GRANTED; a null result from an unset audioManager leaves it FOCUSED.
     */
    fun giveUpAudioFocus() {
        Log2.tree.debug("giving up audio focus")
        if (focusState == AudioFocusState.FOCUSED && abandonAudioFocus() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            focusState = AudioFocusState.NO_FOCUS_NO_DUCK
            Log2.tree.debug("gave up audio focus")
        }
    }

    fun initialize(
        context: BaseCastService,
        mediaSessionCompat: MediaSessionCompat,
    ) {
        Log2.tree.debug("Initializing")
        mediaSession = mediaSessionCompat
        // Routes the session's stop, pause and play transport controls into the matching subjects.
        mediaSession.setCallback(createMediaCallback())
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
    }

    /**
     * Releases the session before giving up focus, so it needs initialize to have run first.
     */
    fun release() {
        Log2.tree.debug("Release")
        mediaSession?.release()
        giveUpAudioFocus()
    }
}
