package state

/**
 * A seek bar drag: whether it starts, moves or ends, where the thumb is (progress, read as the
 * position) and the bar's max (read as start: a live drag's offset counts back from it).
 */
data class SeekBarState(val type: Type, val progress: Int, val max: Int) {
    enum class Type { START, CHANGE, END }

    val position: Long get() = progress.toLong()
    val start: Long get() = max.toLong()
}
