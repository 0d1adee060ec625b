/*
 * Splits preference statuses into a global list and a content list, both non-null.
 */
package fi.pridarel.notifications.domain

import androidx.annotation.Keep

@Keep
data class PreferencesResponse(val global_preferences: List<PreferenceSubscriptionStatus>, val content_preferences: List<PreferenceSubscriptionStatus>)
