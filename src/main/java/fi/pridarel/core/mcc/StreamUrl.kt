/*
 * Holds a stream address together with its withCredentials flag.
 */
package fi.pridarel.core.mcc

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class StreamUrl(
    val url: String,
    val withCredentials: Boolean
) : Serializable
