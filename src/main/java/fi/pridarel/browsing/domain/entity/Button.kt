/*
 * Serializable button: icon and primary are required, link and rules default to null.
 */
package fi.pridarel.browsing.domain.entity

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class Button(
    val link: Link? = null,
    val icon: String,
    val primary: Boolean,
    val rules: Rules? = null,
)
