/*
 * Serializable link data; only target is required, and the other fields default to null when
 * absent.
 */
package fi.pridarel.browsing.domain.entity

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class Link(
    val href: String? = null,
    val label: String? = null,
    val action: String? = null,
    val target: ItemTarget,
    val params: Map<String, String?>? = null
)
