/*
 * Shared contract that Channel and Video implement so either can be handled as one programme; it
 * extends Serializable, so implementations can pass through Java serialization.
 */
package app.video

import fi.pridarel.core.cos.other.OnlineRights
import java.io.Serializable

interface Programme: Serializable {
  val readyVideoId: Int
  val title: String
  val onlineRights: List<OnlineRights>
  val isLocked: Boolean
  val isPremium: Boolean
  fun hasFreeRights(): Boolean
  val dateText: String
  val durationMillis: Long
  val name: String
  val ageLimit: Int
  val isRestricted: Boolean
  val seriesId: Int
  val displayName: String
  val isHidden: Boolean
  val description2: String
}
