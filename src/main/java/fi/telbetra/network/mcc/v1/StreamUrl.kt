/*
 * Serializable stream address with a credentials flag and optional token.
 */
package fi.telbetra.network.mcc.v1

import java.io.Serializable

class StreamUrl(
    val url: String,
    val withCredentials: Boolean,
    val token: String?,
) : Serializable
