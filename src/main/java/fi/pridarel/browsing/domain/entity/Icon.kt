/*
 * Serializable icon whose images map string keys to string values.
 */
package fi.pridarel.browsing.domain.entity

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class Icon(
    val images: Map<String, String>,
)
