/*
 * Request parameters: the clients text, a menu name and a variants flag.
 */
package fi.pridarel.core.gatling.v2

import androidx.annotation.Keep

@Keep
data class RequestParameters(
    val clients: String,
    val menu_name: String,
    val variants: Boolean
)
