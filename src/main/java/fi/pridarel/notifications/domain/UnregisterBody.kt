/*
 * Identifies the user, profile and device to unregister; unlike RegisterBody it carries no token.
 */
package fi.pridarel.notifications.domain

import androidx.annotation.Keep

@Keep
data class UnregisterBody(val user_id: String, val profile: String, val device_id: String, val id_type: String)
