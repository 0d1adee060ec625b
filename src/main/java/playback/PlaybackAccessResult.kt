/*
 * Outcome of a playback check: allowed, or refused with a reason string.
 */
package playback

public sealed class PlaybackAccessResult {
    public object Granted : PlaybackAccessResult()
    public data class Denied(val message: String) : PlaybackAccessResult()
}
