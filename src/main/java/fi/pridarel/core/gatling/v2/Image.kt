/*
 * Default and hover image strings; both default to empty.
 */
package fi.pridarel.core.gatling.v2

import androidx.annotation.Keep

@Keep
data class Image(val default: String = "",
                 val hover: String = "")
