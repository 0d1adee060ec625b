/*
 * Models a token response for kotlinx.serialization, where nested classes mirror the JSON nesting
 * that carries the Widevine license server, the DASH stream URL, and the success, message and
 * error fields.
 */
package fi.telbetra.network.mcc.v2

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding throws if any key is missing at any nesting level.
 */
@Serializable
class MccTokenV2(
    val drmTypes: DrmTypes,
    val streams: Streams,
    val errors: List<Error>,
    val message: String,
    val success: Boolean
) {

    @Serializable
    class DrmTypes(
        val widevine: Widevine
    ) {

        @Serializable
        class Widevine(
            val licenseServer: String
        )
    }

    @Serializable
    class Streams(
        val dashWidevine: DashWidevine
    ) {

        @Serializable
        class DashWidevine(
            val licenseServiceMessage: String,
            val url: String
        )
    }
}
