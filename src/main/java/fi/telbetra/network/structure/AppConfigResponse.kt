/*
 * Wraps the apps payload, falling back to an empty Apps when absent.
 */
package fi.telbetra.network.structure

import kotlinx.serialization.Serializable

@Serializable
class AppConfigResponse(
    val apps: Apps = Apps(),
)
