/*
 * Serializable value pairing a URL string with a validity flag.
 */
package fi.pridarel.core.gatling.data

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class StreamToken(val url: String, val isValid: Boolean): Serializable
