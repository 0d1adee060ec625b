/*
 * Sealed result that is either a Drm holding a string map or an Error whose fields all have
 * defaults, so an Error can be built with no arguments.
 */
package fi.pridarel.core.mcc

import androidx.annotation.Keep

@Keep
sealed class DrmResponse {
    @Keep
    data class Drm(val emp: Map<String, String>) : DrmResponse()

    @Keep
    data class Error(
        val message: String? = null,
        val errors: List<ErrorContent>? = emptyList(),
        val path: String? = null
    ) : DrmResponse()
}
