/*
 * Records whether the user is subscribed to one preference.
 */
package fi.pridarel.notifications.domain

import androidx.annotation.Keep

@Keep
data class PreferenceSubscription(val subscribed: Boolean)
