/*
 * Wraps the list of logo entries held under the icons field.
 */
package fi.pridarel.core.logo

import androidx.annotation.Keep

@Keep
data class LogoResponse(
    val icons: List<LogoEntry>
)
