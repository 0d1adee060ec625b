/*
 * kotlinx-serializable error carrying a message and the path it concerns.
 */
package fi.telbetra.network.mcc.v2

import kotlinx.serialization.Serializable

@Serializable
class Error(
    val message: String,
    val path: String,
)
