/*
 * A playable item's ids, display texts, age limit and duration, plus its online rights as a list
 * and separate checks for lock, premium, restriction and valid free rights.
 */
package app.video

import fi.pridarel.core.cos.other.OnlineRights

/** A playable content item as VideoItem2 presents it. */
interface ContentItem2 {
    val seriesId: Int
    val description: String
    val title: String
    val durationText: String
    fun isInternationallyRestricted(): Boolean
    fun isLocked(): Boolean
    fun isPremium(): Boolean
    val restricted: Boolean
    fun getOnlineRights(): List<OnlineRights>
    fun hasValidFreeRights(): Boolean
    val displayName: String
    val displayTitle: String
    val videoId: Int
    val ageLimit: Int
    val duration: Long
}
