/*
 * Singleton holding a default playback speed that starts at 1.0.
 */
package playback2

import reactive.CurrentValue

object PlaybackSpeedHolder {
    val defaultSpeed = CurrentValue.of(1.0)
}
