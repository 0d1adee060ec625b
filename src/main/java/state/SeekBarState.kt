package state

/**
 * A seek bar drag: where it started, where it is, and whether it starts or ends.
 */
data class SeekBarState(val type: Type, val position: Long, val start: Long) {
    enum class Type { START, END }
}
