/*
 * Describes a link by URL, action and method, with its body kept as raw Gson JSON.
 */
package fi.pridarel.core.dealer.data

import androidx.annotation.Keep

import com.google.gson.JsonElement as l_2

import java.io.Serializable

@Keep
data class LinkTarget(
    val url: String,
    val action: String,
    val method: String,
    val body: l_2
) : Serializable
