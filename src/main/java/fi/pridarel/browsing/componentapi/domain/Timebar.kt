/*
 * Holds playback bar data and derives a progress percent clamped to 0–100.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Timebar(
  val end: Int = 0,
  @SerializedName("parent_id") val parentId: String?,
  val start: Int = 0,
  val position: Int = 0,
  val type: String?
) {
  fun positionMs(): Long = position * 1000L

  /**
   * Live types use the position within start..end, e.g. start 100, end 300 and position 150 give
   * 25; other types divide position ms by end ms minus 0.1, then clamp and truncate to Int.
   */
  fun progressPct() =
    if (type == "live") {
      (position.toDouble() - start.toDouble()) / (end.toDouble() - start.toDouble()) * 100
    } else {
      val videoTotalDuration = (end * 1000 - 0.100)
      (positionMs().toDouble() / videoTotalDuration) * 100
    }.coerceIn(minimumValue = 0.0, maximumValue = 100.0).toInt()
}
