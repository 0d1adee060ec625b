/*
 * Serializable label–value pair of strings, both required when decoded from JSON.
 */
package fi.pridarel.browsing.domain.entity

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class Detail(
    val label: String,
    val value: String,
)
