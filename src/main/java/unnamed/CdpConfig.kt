/*
 * Holds a single flag; without JsonKey, Gson reads it under the key isEnabled.
 */
package unnamed

import androidx.annotation.Keep

@Keep
data class CdpConfig(
    val isEnabled: Boolean = false
)
