/*
 * Holds a single clients string, which is empty unless supplied.
 */
package unnamed

import androidx.annotation.Keep

@Keep
data class RequestParameters(
    val clients: String = ""
)
