/*
 * Basic playback controls, which PlayerStateStore extends with seeking and streams.
 */
package player

interface PlaybackCommands {
    fun play()
    fun pause()
    fun seekToStart()
    fun stop()
    fun load(context: LoadContext)
}
