/*
 * Serializable midroll break start time, in milliseconds, built by AdBreakQueue.
 */
package ads

import java.io.Serializable

data class AdBreak(val startTimeMs: Long) : Serializable
