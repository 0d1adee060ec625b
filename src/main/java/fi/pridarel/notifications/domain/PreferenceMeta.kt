/*
 * Holds a preference's display title and description, either of which may be null.
 */
package fi.pridarel.notifications.domain

import androidx.annotation.Keep

@Keep
data class PreferenceMeta(val title: String?, val description: String?)
