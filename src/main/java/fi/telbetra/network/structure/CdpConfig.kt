/*
 * Serializable flag that falls back to false when the input omits it.
 */
package fi.telbetra.network.structure

import kotlinx.serialization.Serializable

@Serializable
class CdpConfig(
    val isEnabled: Boolean = false
)
