package app.player

/** Which edge of the screen a double tap seeks from: back (left) or forward (right). */
enum class SeekDirection { BACK, FORWARD }
