/*
 * Whether to show a playback notice, and its text; toString prints the name
 * PlaybackBlockedMessageData.
 */
package playback

public data class PlaybackBlockedMessage(val showMessage: Boolean, val message: String) {
    override fun toString(): String {
        return "PlaybackBlockedMessageData(showMessage=$showMessage, message=$message)"
    }

}
