package events

/** What the TV player engine reports: playback is ready, or an error of the phone engine's kinds. */
class PlayerEvent(val type: Type, val message: String? = null, val cause: Throwable? = null) {
    enum class Type { Ready, NonFatal, RecoverableDataSourceError, PlaybackError }

    val isReady get() = type == Type.Ready
    val isRecoverable get() = type == Type.RecoverableDataSourceError || type == Type.PlaybackError
}
