package overlay

import android.os.Bundle
import android.view.View
import androidx.leanback.app.PlaybackSupportFragment
import androidx.leanback.app.PlaybackSupportFragmentGlueHost
import androidx.leanback.media.PlaybackTransportControlGlue
import androidx.leanback.media.PlayerAdapter
import components.PlayerComponent
import engine.LocalPlayerEngine

/** The TV player's transport controls (play/pause, progress) over the engine of the hosting screen. */
class TvPlaybackOverlayFragment : PlaybackSupportFragment() {

    private class EngineAdapter(private val engine: LocalPlayerEngine) : PlayerAdapter() {
        private val exo get() = engine.player?.player
        override fun play() = engine.resume()
        override fun pause() {
            engine.player?.pause2()
        }
        override fun isPlaying() = exo?.isPlaying ?: false
        override fun getDuration() = exo?.duration ?: -1
        override fun getCurrentPosition() = exo?.currentPosition ?: 0
        override fun seekTo(positionInMs: Long) {
            engine.player?.seekTo(positionInMs)
        }
    }

    /** Bound with the view: a fragment restored on recreation is created before its screen has an engine. */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val engine = (requireActivity() as PlayerComponent).playerProvider.value as LocalPlayerEngine
        PlaybackTransportControlGlue(requireContext(), EngineAdapter(engine)).host = PlaybackSupportFragmentGlueHost(this)
    }

    companion object {
        fun create() = TvPlaybackOverlayFragment()
    }
}
