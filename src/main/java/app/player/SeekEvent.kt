package app.player

/** A double tap that seeks: where it landed on the screen and which way it seeks. */
data class SeekEvent(val positionX: Float, val positionY: Float, val rewind: SeekDirection)
