/*
 * Describes a preview by kind, id and URL, with an enabled flag.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
data class Preview(
    val type: String,
    val id: String,
    val url: String,
    val enabled: Boolean,
)
