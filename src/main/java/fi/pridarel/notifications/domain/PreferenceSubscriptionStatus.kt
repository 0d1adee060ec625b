/*
 * Pairs one Preference with its subscription flag, the element type of both PreferencesResponse
 * lists.
 */
package fi.pridarel.notifications.domain

import androidx.annotation.Keep

@Keep
data class PreferenceSubscriptionStatus(val preference: Preference, val subscription: PreferenceSubscription)
