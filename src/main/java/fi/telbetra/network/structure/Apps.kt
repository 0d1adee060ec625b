/*
 * Lists apps alongside debug strings and a modified marker, all defaulting empty.
 */
package fi.telbetra.network.structure

import kotlinx.serialization.Serializable

@Serializable
class Apps(
    val apps: List<App> = emptyList(),
    val debug: List<String> = emptyList(),
    val modified: String = "",
)
