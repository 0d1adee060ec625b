/*
 * Serializable clip that combines playback, metadata and buffer settings with free-form
 * passthrough string variables.
 */
package fi.pridarel.core.mcc

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class Clip (
    val playback: Playback,
    val metadata: Metadata,
    val buffer: Buffer,
    val passthroughVariables: Map<String, String>,
): Serializable
