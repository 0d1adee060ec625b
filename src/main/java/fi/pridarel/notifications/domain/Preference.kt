/*
 * Holds one notification preference: its display text, enabled flag, optional value and
 * consumer_service.
 */
package fi.pridarel.notifications.domain

import androidx.annotation.Keep

@Keep
data class Preference(val id: String, val key: String, val meta: PreferenceMeta, val enabled: Boolean, val value: String?, val consumer_service: String)
