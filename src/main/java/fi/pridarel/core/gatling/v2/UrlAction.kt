/*
 * Action variant that carries a URL, which may be null.
 */
package fi.pridarel.core.gatling.v2

import androidx.annotation.Keep

@Keep
data class UrlAction(
    val url: String?
) : Action()
